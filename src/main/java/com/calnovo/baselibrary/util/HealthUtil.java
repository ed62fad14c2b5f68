/*
 * Converts between birthdate strings and ages using DateFormatUtil.df, computes a body mass index
 * from height in centimetres, and rounds floats to one decimal.
 */
package com.calnovo.baselibrary.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class HealthUtil {

    /**
     * Age is the year difference, minus one if today's month and day are before the birth month
     * and day, and never below 0. A null or unparsable input gives 0.
     */
    public static int getAgeNumByBirthdate(String birthdateStr) {
        int ageNumber = 0;
        if (birthdateStr != null) {
            try {
                Date birthdate = DateFormatUtil.df.parse(birthdateStr);
                Calendar nowDateTime = Calendar.getInstance();
                int currentYear = nowDateTime.get(Calendar.YEAR);
                // Month and day packed into one comparable number, with MONTH counted from 0:
                // March 5 becomes 2*100 + 5 = 205.
                int currentDay = nowDateTime.get(Calendar.MONTH) * 100 + nowDateTime.get(Calendar.DAY_OF_MONTH);
                // The same Calendar is reused for the birthdate once today's values have been
                // read.
                nowDateTime.setTimeInMillis(birthdate.getTime());
                int birthYear = nowDateTime.get(Calendar.YEAR);
                int birthDay = nowDateTime.get(Calendar.MONTH) * 100 + nowDateTime.get(Calendar.DAY_OF_MONTH);
                ageNumber = currentYear - birthYear;
                if (birthDay > currentDay) {
                    ageNumber -= 1;
                }
                if (ageNumber < 0) {
                    ageNumber = 0;
                }
            } catch (ParseException e) {
            }
        }
        return ageNumber;
    }

    /**
     * Keeps today's date but, when birthdate is given, swaps in its month and day, then goes back
     * age years; age 30 with a June 1 birthdate gives June 1 of the year thirty years before the
     * current one.
     */
    public static String reckonBirthdateByAge(int age, Date birthdate) {
        Calendar newDateTime = Calendar.getInstance();
        if (birthdate != null) {
            Calendar birthDate = Calendar.getInstance();
            birthDate.setTimeInMillis(birthdate.getTime());
            newDateTime.set(Calendar.MONTH, birthDate.get(Calendar.MONTH));
            newDateTime.set(Calendar.DAY_OF_MONTH, birthDate.get(Calendar.DAY_OF_MONTH));
        }
        newDateTime.add(Calendar.YEAR, age * -1);
        return DateFormatUtil.df.format(newDateTime.getTime());
    }

    public static float calculateBMI(int height, float weight) {
        float bmi = 0;
        if (height > 0) {
            // Height in centimetres becomes metres; a height of 0 or less gives a BMI of 0, with
            // no division.
            float heightMetres = height / 100f;
            float bmiValue = weight / (heightMetres * heightMetres);
            bmi = Float.valueOf(DateFormatUtil.nf.format(bmiValue));
        }
        return bmi;
    }

    /**
     * 将浮点型数转化（四舍五入）为小数点后保留1位小数的浮点型数
     * @param value 需要处理的float型数值
     * @return 小数点后保留1位小数的浮点型数
     */
    public static float getFloatOneDemi(float value) {
        // Math.round rounds halves upward: 3.14 gives 31.4, then 31, then 3.1; -0.25 gives -2.5,
        // then -2, then -0.2.
        return Math.round(value * 10) / 10f;
    }
}
