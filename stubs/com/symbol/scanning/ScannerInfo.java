/*
 * Stand-in for the scanner maker's ScannerInfo (com.symbol.scanning), which no registry serves:
 * names the scanner that BarcodeManager.getDevice hands out; the stand-in device has only one.
 */
package com.symbol.scanning;

public class ScannerInfo
{
    public ScannerInfo(String deviceName, String decoderType)
    {
    }
}
