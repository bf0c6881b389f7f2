// Stand-in for the terminal SDK's APDU command, which no registry serves: only the members QtSysUtils uses.
package com.vanstone.trans.api.struct;

public class ApduSend {
    public byte[] Command = new byte[4];
    public byte[] DataIn = new byte[512];
    public short Lc;
    public short Le;

    public void setLc(short lc) {
        Lc = lc;
    }

    public void setLe(short le) {
        Le = le;
    }
}
