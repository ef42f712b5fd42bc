/*
 * Stand-in for the scanner maker's StatusData (com.symbol.scanning), which no registry serves:
 * the state that a Scanner reports to its status listeners.
 */
package com.symbol.scanning;

public class StatusData
{
    public enum ScannerStates { IDLE, SCANNING }

    private final ScannerStates state;

    public StatusData(ScannerStates state)
    {
        this.state = state;
    }

    public ScannerStates getState()
    {
        return state;
    }
}
