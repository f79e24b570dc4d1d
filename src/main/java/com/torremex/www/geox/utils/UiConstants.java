/*
 * Holds app-wide constants grouped into nested static classes: integer codes, string keys and ARGB
 * colour ints. Every string constant's value is identical to its field's name. The ints in Drawer,
 * dateDialogs and OtherCity are compile-time constants that are inlined into calling code. The
 * Colors fields are computed when Colors is first initialized. None of these fields can be
 * reassigned.
 */
package com.torremex.www.geox.utils;

import android.graphics.Color;

public class UiConstants {

    /**
     * Eleven consecutive codes from 0 to 10, with no gaps or repeats. Because they are constant
     * expressions they can serve as switch case labels, and changing one requires recompiling the
     * classes that use it.
     */
    public static class Drawer
    {
        public static final int Master = 0;
        public static final int Profile = 1;
        public static final int Invite = 2;
        public static final int Branches = 3;
        public static final int ContactUs = 4;
        public static final int ConnectWithUs = 5;
        public static final int Gifting = 6;
        public static final int Benefits = 7;
        public static final int RateApp = 8;
        public static final int Language = 9;
        public static final int Developed = 10;
    }

    public static class BranchDetails
    {
        public static final String Title  = "Title";
        public static final String id = "id";


    }
    public static class Ordering
    {
        public static final String Id = "Id";
        public static final String Name = "Name";
        public static final String SpecialInstructions = "SpecialInstructions";
        public static final String PriceId = "PriceId";
        public static final String PriceUnit = "PriceUnit";
        public static final String Quantity = "Quantity";
        public static final String ItemID = "ItemID";
        public static final String Basket = "Basket";
        public static final String BasketItems = "BasketItems";
        public static final String Price = "Price";
        public static final String ShippingAddressId = "ShippingAddressId";
        public static final String OrderItems = "OrderItems";
        public static final String URL = "URL";

    }
    public static class Language
    {
        public static final String en = "en";
        public static final String ar = "ar";
        public static final String UserLanguage = "UserLanguage";
    }



    /**
     * Each value is parsed from a "#RRGGBB" string by Color.parseColor, which yields an opaque
     * colour with alpha 0xFF. A malformed string would throw IllegalArgumentException while Colors
     * initializes. Because these are method results, they are not constant expressions and cannot
     * be used as case labels.
     */
    public static class Colors
    {
        /**
         * colorAccent and colorWhite hold the same int, as do colorBlack and colorContact, so an
         * equality check cannot tell the members of either pair apart.
         */
        public static final  int colorAccent = Color.parseColor("#FFFFFF");
        public static final  int colorPrimary = Color.parseColor("#424E5C");
        public static final  int colorBlack = Color.parseColor("#000000");
        public static final  int colorWhite = Color.parseColor("#FFFFFF");
        public static final  int colorContact = Color.parseColor("#000000");
        public static final  int colorCountries = Color.parseColor("#8c6e49");
        public static final  int gray = Color.parseColor("#585555");
    }

    /**
     * Three distinct codes, 0 to 2; giving two of them the same value would make those two
     * indistinguishable.
     */
    public static class dateDialogs
    {
        public static final int birthdate = 0;
        public static final int spouseBirthdate = 1;
        public static final int anniversaryBirthdate = 2;
    }
    public static class signUpConstants
    {
        public static final String UserCode = "UserCode";
        public static final String SessionToken = "SessionToken";

        public static final String HasReferral = "HasReferral";
        /**
         * Same string as ProfileEntity.CityId, so either field produces an identical key.
         */
        public static final String CityId = "CityId";

        public static final String AccessToken = "AccessToken";

        /**
         * IsCompleted and isCompleted differ only in the case of the first letter, so they are two
         * distinct strings and neither can stand in for the other.
         */
        public static final String IsCompleted = "IsCompleted";
        public static final String customerMobile = "customerMobile";
        public static final String isCompleted = "isCompleted";

        public static final String openAppCount= "openAppCount";

        public static final String TempSessionToken = "TempSessionToken";

    }

    public  static class  ProfileEntity
    {
        public static final String Gender= "Gender";
        public static final String FirstName= "FirstName";
        public static final String LastName= "LastName";
        /**
         * Email and CountryId here hold the same strings as ContactEntity.Email and
         * CountriesConstants.CountryId.
         */
        public static final String Email = "Email";
        public static final String CountryId = "CountryId";
        public static final String CityId = "CityId";
        public static final String AreaId = "AreaId";
        public static final String BirthDate = "BirthDate";
        public static final String MaritalStatusId = "MaritalStatusId";
        public static final String WifeBirthdate = "WifeBirthdate";
        public static final String AnniversaryDate = "AnniversaryDate";

    }

    public static class ContactEntity
    {
        public static final String Email = "Email";
        public static final String Message= "Message";
    }
    public static class CountriesConstants
    {
        public static final String CountryId = "CountryId";
        public static final String CallingCode = "CallingCode";
        public static final String CountryName = "CountryName";

    }

    public static class GCMConstants
    {
        public static final String GCMID = "GCMID";

        public static final String GCM = "GCM";
        public static final String GCMBody = "GCMBody";
        public static final String Notification = "Notification";
        public static final String Order = "Order";
        public static final String RateUs = "RateUs";
        public static final String Rewards = "Rewards";

    }

    public static class HttpResponse
    {
        public static final String IsSucceeded = "IsSucceeded";
        public static final String Data = "Data";
    }

    public static  class OtherCity
    {
        /**
         * A single fixed int, not part of a 0-based sequence like the other int groups here.
         */
        public static final int otherCityId = 3000;
    }

}
