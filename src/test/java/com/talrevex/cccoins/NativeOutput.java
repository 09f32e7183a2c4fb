package com.talrevex.cccoins;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Collects what is printed to System.out, where the native game's stand-in prints its calls,
 * until close.
 */
public class NativeOutput
{
    private final PrintStream mOriginal = System.out;
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public NativeOutput()
    {
        System.setOut(new PrintStream(mBuffer, true));
    }

    public String close()
    {
        System.setOut(mOriginal);
        String lines = mBuffer.toString();
        mOriginal.print(lines);
        return lines;
    }
}
