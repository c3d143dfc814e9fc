/*
 * Reads, validates, formats and stores phone numbers. A number typed by the user goes through
 * formatPhoneNumber, which parses it with libphonenumber against a region and either returns the
 * international format or shows an error toast and returns null. savePhoneNumber and
 * getSavedPhoneNumber keep the number under one key in the default shared preferences. The
 * device's own number comes from the telephony service's line-1 number, parsed against the SIM
 * country, and getNationalNumber strips the calling code from that result.
 */
package com.fenvarex.appdetox.dinnertime.common.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.appdetox.dinnertime.control.util.CountryDialCodes;

public class PhoneNumbers {
  
  private PhoneNumbers(){
  }
  
  private static String tag = PhoneNumbers.class.getSimpleName();
  
  /**
   * Returns null, not "", when nothing was ever saved; "" comes back only for a null context.
   */
  public static String getSavedPhoneNumber(Context context){
    String value = "";
    String name = "phone_number";
    if(context != null && !TextUtils.isEmpty(name)){
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      value = prefs.getString(name, null);
    }
    return value;
  }
  
  /**
   * Parses twice: the raw input to build the international string, then that string again to check
   * it against the region. For example, "2015550123" with region "US" becomes "+1 201-555-0123".
   * The context is used for the toasts, so it must not be null on empty or invalid input.
   */
  public static String formatPhoneNumber(String number, String defaultRegion, Context context){
    boolean isValid = false;
    String result = null;
    if(TextUtils.isEmpty(number)){
      Toaster.showToast(context, context.getString(R.string.err_empty_phone_number));
    }else{
      try{
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        result = phoneUtil.format(phoneUtil.parse(number, defaultRegion), PhoneNumberFormat.INTERNATIONAL);
        // validate the formatted number against the metadata of the region
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        PhoneNumber parsed = util.parse(result, defaultRegion);
        // Valid only when the number's calling code is the region's (or the region is "001") and
        // the number fits one of the region's number types.
        isValid = util.isValidNumberForRegion(parsed, defaultRegion);
      }catch(NumberParseException ex){
        // A parse failure counts as invalid, so it gets the same toast as a number that parses but
        // does not fit the region.
        isValid = false;
      }
      if(isValid){
        return result;
      }else{
        Toaster.showToast(context, context.getString(R.string.err_invalid_phone_number));
      }
    }
    // Reached only after an error toast has been shown.
    return null;
  }
  
  /**
   * Writes under the key getSavedPhoneNumber reads; an empty number is ignored. commit() writes
   * synchronously.
   */
  public static void savePhoneNumber(Context context, String number){
    String name = "phone_number";
    if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(number)){
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      if(prefs != null){
        prefs.edit().putString(name, number).commit();
      }
    }
  }
  
  
  /**
   * Returns null when the context is null, the SIM country is empty, or any step throws; otherwise
   * the line-1 number in international format.
   */
  public static String getDevicePhoneNumber(Context context){
    if (context != null){
      String devicePhoneNumber = null;
      try{
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        devicePhoneNumber = tm.getLine1Number();
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String countryCode = getSimCountryCode(context);
        if(TextUtils.isEmpty(countryCode)){
          return null;
        }
        devicePhoneNumber = phoneUtil.format(phoneUtil.parse(devicePhoneNumber, countryCode), PhoneNumberFormat.INTERNATIONAL);
        return devicePhoneNumber;
      } catch (NumberParseException e) {
        // number could not be parsed
      } catch (Exception e) {
      }
    }
    return null;
  }
  
  public static String getNationalNumber(Context context){
    String devicePhoneNumber = getDevicePhoneNumber(context);
    String countryCode = getSimCountryCode(context);
    if((TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(devicePhoneNumber))){
      return null;
    }
    // With calling code 1, "+1 201-555-0123" becomes " 201-555-0123" after the replace and
    // "201-555-0123" after the trim.
    return devicePhoneNumber.replace("+" + CountryDialCodes.getCallingCode(countryCode), "").trim();
  }
  
  /**
   * Upper-cases the SIM's ISO code, for example "us" to "US", to match libphonenumber's region
   * codes; an empty code or a failure gives null.
   */
  public static String getSimCountryCode(Context context){
    if (context != null){
      try{
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        return !TextUtils.isEmpty(countryCode) ? countryCode.toUpperCase() : null;
      } catch (Exception e) {
      }
    }
    return null;
  }

}
