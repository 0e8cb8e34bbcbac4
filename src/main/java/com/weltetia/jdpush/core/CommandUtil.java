/*
 * Two fixed sets of short command codes with membership tests. Each code that JDPushInterface
 * sends (2012, 2014, 2016, 2020, 3000) is in the primary set, and no code appears in both sets.
 */
package com.weltetia.jdpush.core;

import java.util.ArrayList;

/**
 * 命令工具类
 */
public final class CommandUtil
{

    private static ArrayList primaryCodes = new ArrayList();
    private static ArrayList secondaryCodes = new ArrayList();

    /**
     * Each value is cast to short before boxing so the lists hold Short objects. contains compares
     * with equals, so an entry added as an int would become an Integer and never match.
     */
    static
    {
        primaryCodes.add((short) 0);
        primaryCodes.add((short) 2000);
        primaryCodes.add((short) 2002);
        primaryCodes.add((short) 2006);
        primaryCodes.add((short) 2008);
        primaryCodes.add((short) 2010);
        primaryCodes.add((short) 2012);
        primaryCodes.add((short) 2014);
        primaryCodes.add((short) 2016);
        primaryCodes.add((short) 2019);
        primaryCodes.add((short) 2020);
        primaryCodes.add((short) 3000);

        
        secondaryCodes.add((short) 1);
        secondaryCodes.add((short) 2001);
        secondaryCodes.add((short) 2003);
        secondaryCodes.add((short) 2007);
        secondaryCodes.add((short) 2009);
        secondaryCodes.add((short) 2011);
        secondaryCodes.add((short) 2013);
        secondaryCodes.add((short) 2015);
        secondaryCodes.add((short) 2017);
        secondaryCodes.add((short) 2018);
        secondaryCodes.add((short) 2021);
        
    }

    public static boolean isPrimaryCode(short code)
    {
        return primaryCodes.contains(code);
    }
    
    public static boolean isSecondaryCode(short code)
    {
        return secondaryCodes.contains(code);
    }

}
