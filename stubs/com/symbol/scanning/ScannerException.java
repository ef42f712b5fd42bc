/*
 * Stand-in for the scanner maker's ScannerException (com.symbol.scanning), which no registry
 * serves: what the stand-in Scanner throws when it is asked to read while disabled.
 */
package com.symbol.scanning;

public class ScannerException extends Exception
{
    public ScannerException(String message)
    {
        super(message);
    }
}
