package com.tutk.IOTC;

/**
 * Stand-in for the TUTK IOTC SDK's session information (St_SInfoEx), filled by
 * IOTCAPIs.IOTC_Session_Check_Ex for a session to a stand-in Camera.
 */
public class St_SInfoEx {
    public byte Mode; // 0 P2P, 1 relay, 2 LAN
    public byte[] RemoteIP = new byte[47];
    public int RemotePort;
    public byte[] RemoteWANIP = new byte[47];
    public int RemoteWANPort;
    public byte LocalNatType;
    public byte RemoteNatType;
    public byte RelayType;
    public int IOTCVersion;

    public String getMode() {
        return Mode == 0 ? "P2P" : Mode == 1 ? "RELAY" : "LAN";
    }

    public String getRemoteIP() {
        return new String(RemoteIP).trim();
    }

    public String getRemoteWANIP() {
        return new String(RemoteWANIP).trim();
    }
}
