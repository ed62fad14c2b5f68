package com.calnovo.baselibrary.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared formats: {@link #df} dates as "yyyy-MM-dd"; {@link #nf} numbers with one decimal and a
 * '.' separator (so Float.valueOf reads its output back).
 */
public class DateFormatUtil {

    public static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static final NumberFormat nf = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
}
