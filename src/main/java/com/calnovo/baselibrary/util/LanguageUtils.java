/*
 * Converts between Android Locale values and the three integer language codes below, and reports
 * whether a context's configuration locale is simplified Chinese. Locales are matched by comparing
 * hashCode values with those of the Locale constants.
 */
package com.calnovo.baselibrary.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils
{
    /**
     * Code 1 is simplified Chinese, code 2 English (also the fallback in both directions), and
     * code 3 Taiwan.
     */
    public static final int        LANGUAGE_DB_CHINA   = 1;
    public static final int        LANGUAGE_DB_ENGLISH = 2;
    public static final int        LANGUAGE_DB_TW      = 3;

    public static Locale getAppLanguageLocale(Context context)
    {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        return config.locale;
    }

    public static boolean isDisplayCN(Context context)
    {
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        Locale local = config.locale;
        return isDisplayCN(local);
    }

    /**
     * Matches zh_CN (CHINA and PRC are the same locale) and a bare zh. Locales such as zh_TW,
     * zh_HK or en return false.
     */
    public static boolean isDisplayCN(Locale local)
    {
        int localValue = local.hashCode();
        int chinaHash = Locale.CHINA.hashCode();
        int cHash = Locale.CHINESE.hashCode();
        int cnHash = Locale.PRC.hashCode();
        if(localValue == chinaHash || localValue == cnHash || localValue == cHash)
        {
            return true;
        }
        return false;
    }

    /**
     * Any locale not matched falls through to English. For example, Locale("fr") or zh_HK returns
     * 2.
     */
    public static int localeToDBEnumValue(Locale local)
    {
        int localValue = local.hashCode();
        int twHash = Locale.TAIWAN.hashCode();
        int zhTWHash = Locale.TRADITIONAL_CHINESE.hashCode();
        int chinaHash = Locale.CHINA.hashCode();
        int cHash = Locale.CHINESE.hashCode();
        int cnHash = Locale.PRC.hashCode();
        if(localValue == chinaHash || localValue == cHash || localValue == cnHash)
        {
            return LANGUAGE_DB_CHINA;
        }
        else if(localValue == twHash
            || localValue == zhTWHash)
        {
            return LANGUAGE_DB_TW;
        }
        return LANGUAGE_DB_ENGLISH;

    }
    
    /**
     * Unknown codes such as 0 or 4 give ENGLISH. A round trip is not an identity: Locale.CHINESE
     * maps to 1, which maps back to Locale.CHINA.
     */
    public static Locale dbLanguageEnumValueToLocale(int dbLanguageEnumValue)
    {
        Locale retDbLanguage = Locale.ENGLISH;
        switch(dbLanguageEnumValue)
        {
            
            case LANGUAGE_DB_CHINA:
                retDbLanguage = Locale.CHINA;
                break;
            case LANGUAGE_DB_ENGLISH:
            {
                retDbLanguage = Locale.ENGLISH;
                break;
            }
            case LANGUAGE_DB_TW:
            {
                retDbLanguage = Locale.TAIWAN;
                break;
            }
            default:
            {
                retDbLanguage = Locale.ENGLISH;
                break;
            }
        }
        return retDbLanguage;
    }
}
