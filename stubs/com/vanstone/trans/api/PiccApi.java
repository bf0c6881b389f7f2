// Stand-in for the terminal SDK's contactless reader, a device: a card in the field that answers every
// command with the Lc bytes of data that it was sent, then status 90 00.
package com.vanstone.trans.api;

import com.vanstone.trans.api.struct.ApduResp;
import com.vanstone.trans.api.struct.ApduSend;

public class PiccApi {
    public static int PiccIsoCommand_Api(ApduSend send, ApduResp resp) {
        System.arraycopy(send.DataIn, 0, resp.dataOut, 0, send.Lc);
        resp.lenOut = send.Lc;
        resp.sWA = (byte) 0x90;
        resp.sWB = 0x00;
        resp.readCardDataOk = true;
        return 0;
    }
}
