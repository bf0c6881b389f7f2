// Stand-in for the terminal SDK's APDU response, which no registry serves: only the members QtSysUtils uses.
package com.vanstone.trans.api.struct;

public class ApduResp {
    public int lenOut;
    // Room for Le 256 bytes of data and the two status bytes that QtSysUtils copies too.
    public byte[] dataOut = new byte[512];
    public byte sWA;
    public byte sWB;
    public boolean readCardDataOk;
}
