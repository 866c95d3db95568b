/*
 * Numeric selectors for application variants, each named constant with its own value from 1 to 50,
 * and app holding the one chosen for this build. The fields are public, static and not final, so
 * any code may reassign them; app copies the value of its initializer once, so later changes to a
 * named constant do not change app.
 */
package com.belnevel.mediaapp;

class ApplicationConfig {
    public static int APPLICATION_SMOTRESHKA = 1;
    public static int APPLICATION_SMOTRESHKA_SBER = 2;
    public static int APPLICATION_INTER = 3;
    public static int APPLICATION_N3 = 4;
    public static int APPLICATION_RTRS = 5;
    public static int APPLICATION_LETAY = 6;
    public static int APPLICATION_SIBSETI = 7;
    public static int APPLICATION_GETT = 8;
    public static int APPLICATION_ACTIVTV = 9;
    public static int APPLICATION_ALMATV = 10;
    public static int APPLICATION_SAMSUNGTV = 11;
    public static int APPLICATION_SEVENSKYTV = 12;
    public static int APPLICATION_TELEKARTA = 13;
    public static int APPLICATION_ALTELTV = 14;
    public static int APPLICATION_CELLCARDTV = 15;
    public static int APPLICATION_BEELINETV = 16;
    public static int APPLICATION_TELE2TV = 17;
    public static int APPLICATION_MTSTV = 18;
    public static int APPLICATION_MTSHOTELS = 19;
    public static int APPLICATION_TATTELEKOMTV = 20;
    public static int APPLICATION_BEETV = 21;
    public static int APPLICATION_TTKTV = 22;
    public static int APPLICATION_BEELINEAMTV = 23;
    public static int APPLICATION_OTV = 24;
    public static int APPLICATION_ALMAGROUP = 25;
    public static int APPLICATION_NTVPLUS = 26;
    public static int APPLICATION_GALAMTV = 27;
    public static int APPLICATION_DARPLAY = 28;
    public static int APPLICATION_VIRGIN = 29;
    public static int APPLICATION_VOLNA = 30;
    public static int APPLICATION_UFANET = 31;
    public static int APPLICATION_AKADOTV = 32;
    public static int APPLICATION_ZELENAYATV = 33;
    public static int APPLICATION_MGTS = 34;
    public static int APPLICATION_PROGTEH = 35;
    public static int APPLICATION_GPM = 36;
    public static int APPLICATION_CHANNELONE = 37;
    public static int APPLICATION_TNT = 38;
    public static int APPLICATION_QWERTY = 39;
    public static int APPLICATION_SETANTA = 40;
    public static int APPLICATION_RZD = 41;
    public static int APPLICATION_KAZTELEKOM = 42;
    public static int APPLICATION_MEGACOM = 43;
    public static int APPLICATION_OZBEELINE = 44;
    public static int APPLICATION_KCELL = 45;
    public static int APPLICATION_TRICOLOR = 46;
    public static int APPLICATION_METROSET = 47;
    public static int APPLICATION_RTVI = 48;
    public static int APPLICATION_MEGAITV = 49;
    public static int APPLICATION_INSYS = 50;

    /**
     * The variant in effect, currently the constant valued 18. Code comparing against it should
     * compare with the named constants, not with raw numbers.
     */
    public static int app = APPLICATION_MTSTV;
}
