/*
 * Computes a user index from 71 to 99 out of age, BMI and a step count, with helpers that return
 * the age or BMI alone. Age comes from parsing the static User.birsday with DateFormatUtil.df and
 * is written back to User.age, falling back to 35 when parsing fails. Weight and height are read
 * as integer strings from ACache, falling back to 60 and 170. getUserIndex adds an age score and a
 * step score, subtracts a BMI penalty, rounds up and clamps the result.
 */
package com.norvorix.ecg.ui.ecg;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norvorix.ecg.model.User;
import com.calnovo.baselibrary.util.ACache;
import com.calnovo.baselibrary.util.DateFormatUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class UserIndexMrg {
    /**
     * 指数 = 81 + H1 - H2 + H3，结果限制在71~99之间
     * H1 = { 3.0(<20) 2.0(20~30) 1.0(30~40) 0(40~45) (45-年龄)*0.8/3(>45)}
     * H2 = 根据BMI计算
     * BMI = 17.5以下,i =(17.5-BMI)*1.3;   17.5-24.5之间，i=|BMI-21|*1.005;  24.5以上，i=(BMI-24.5）*1.7
     * H3 = { 1.0(<2000)  1（2000-8500之间，每多500步，i+1）  14(8500-12500之间，每多800步，i+1）  19(>=12500之后，每步+0.0002）}
     */
    public static int getUserAge(){
        try {
            // Every call parses the birth date again and overwrites the static User.age.
            User.age = getAge(DateFormatUtil.df.parse(User.birsday));
            Log.d("debug", "loginOnSuccess: " + User.age);
        } catch (ParseException e) {
            User.age = 35;
            e.printStackTrace();
        }
        return User.age;
    }
    public static float getBMI(Context context){
        int weight = 60;
        int height = 170;
        try {
            if (context != null) {
                String wei = ACache.get(context).getAsString("weight");
                if (!TextUtils.isEmpty(wei)) {
                    weight = Integer.parseInt(wei);
                }
            }

            if (context != null) {
                String hei = ACache.get(context).getAsString("height");
                if (!TextUtils.isEmpty(hei)) {
                    height = Integer.parseInt(hei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        float BMI = (weight / ((height * 0.01f) * (height * 0.01f)));
        // Rounded to two decimals; e.g. 60 kg at 170 cm gives 20.7612, returned as 20.76.
        BMI=(float)((Math.round(BMI*100))/100.0);

        return BMI;
    }
    public static int getUserIndex(Context context, int step)  {

        float h1 = 0f;
        // Each comparison calls getUserAge again, so the birth date is parsed several times per
        // index.
        if(getUserAge() < 20){
            h1 = 3f;
        }
        if(getUserAge()>=20 && getUserAge()<=30){
            h1 = 2f;
        }
        if(getUserAge()>30&&getUserAge()<40){
            h1 = 1;
        }
        if(getUserAge()>=40&&getUserAge()<=45){
            h1 = 0;
        }
        if(getUserAge()>45){
            // Above 45 the term turns negative; e.g. age 54 gives 0.8 * -9 / 3 = -2.4.
            h1 = 0.8f*(45-getUserAge())/3f;
        }
        // BMI处理
        int weight = 60;
        int height = 170;
        try {
            if (context != null) {
                String wei = ACache.get(context).getAsString("weight");
                if (!TextUtils.isEmpty(wei)) {
                    weight = Integer.parseInt(wei);
                }
            }

            if (context != null) {
                String hei = ACache.get(context).getAsString("height");
                if (!TextUtils.isEmpty(hei)) {
                    height = Integer.parseInt(hei);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same formula as getBMI but not rounded to two decimals.
        float BMI = (weight / ((height * 0.01f) * (height * 0.01f)));
        float h2 = 0f;
        if(BMI < 17.5)
        {
            h2 = (17.5f - BMI)*1.3f;
        }
        if(BMI >= 17.5 && BMI <=24.5){
            // e.g. BMI 20.76 gives |20.76 - 21| * 1.005, about 0.24.
            h2 = Math.abs(BMI - 21f)*1.005f;
        }
        if(BMI > 24.5){
            h2 = ( BMI-24.5f)*1.7f;
        }

        // 步数处理
        float h3 = 0f;
        if(step < 2000){
            h3 = 1;
        }
        if(step >= 2000 && step <= 8500){
            // One point per 500 steps; e.g. 5000 steps give 1 + 3000/500 = 7, and 8500 gives 14,
            // where the next band starts.
            h3 = 1 + (float)(step-2000)/500f;
        }
        if(step > 8500 && step < 12500){
            // One point per 800 steps, reaching 19 at 12500, where the last band starts, so h3 has
            // no jumps at the band edges.
            h3 = 14 + (float)(step - 8500)/800f;
        }
        if(step >= 12500){
            h3 = 19 + ((float)(step - 12500))*0.0002f;
        }
        // Example: age 35 (h1 1), 60 kg at 170 cm (h2 about 0.24) and 5000 steps (h3 7) give
        // ceil(88.76) = 89.
        int index = (int)Math.ceil(81 + h1 - h2 + h3);
        // Results below 71 become 71.
        if(index < 71){
            index = 71;
        }
        // Clamps the top end, e.g. a young user with very high step counts.
        if(index>99){
            index=99;
        }

        return index;
    }


    /**
     * 根据出生日期，得到这个人当前的年龄
     */
    public static int getAge(Date birthDay) {

        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        // Today's fields are read before the calendar is moved to the birth date.
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Lowers the year difference when this year's birthday is still ahead; e.g. a year
        // difference of 24, same month, with today's day 10 before birth day 15, gives 23.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }

        }
        return age;
    }
}
