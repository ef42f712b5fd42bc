/*
 * Stand-in for the scanner maker's BarcodeManager (com.symbol.scanning), which no registry serves,
 * for a device this machine lacks: it hands out a stand-in Scanner.
 */
package com.symbol.scanning;

public class BarcodeManager
{
    public Scanner getDevice(ScannerInfo info)
    {
        return new Scanner();
    }
}
