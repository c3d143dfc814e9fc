package com.fenvarex.appdetox.dinnertime.common.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.b.a.e;
import com.google.b.a.i;
import com.google.b.a.k;
import com.google.b.a.m;
import com.fenvarex.appdetox.dinnertime.R;
import com.fenvarex.appdetox.dinnertime.control.ui.helpers.Toaster;
import com.fenvarex.appdetox.dinnertime.control.util.CountryDialCodes;

/**
 * Static helpers for reading, formatting and storing phone numbers. The private constructor blocks
 * instantiation.
 */
public class PhoneNumbers {
  
  private PhoneNumbers(){
  }
  
  private static String tag = PhoneNumbers.class.getSimpleName();
  
  /**
   * Returns "" when context is null, and null when nothing is saved under "phone_number".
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
   * Returns the formatted number. When the number is empty or fails validation, it returns null
   * after a toast, so context must be non-null.
   */
  public static String formatPhoneNumber(String number, String defaultRegion, Context context){
    boolean isValid = false;
    String result = null;
    if(TextUtils.isEmpty(number)){
      Toaster.showToast(context, context.getString(R.string.err_empty_phone_number));
    }else{
      try{
        com.google.b.a.c phoneUtil = com.google.b.a.c.a();
        result = phoneUtil.a(phoneUtil.a(number, defaultRegion), com.google.b.a.d.b);
        // validate the formatted number against the metadata of its calling code
        com.google.b.a.c util = com.google.b.a.c.a();
        // Parses the formatted result again, so validation checks that output rather than the raw
        // input.
        m parsed = util.a(result, defaultRegion);
        int callingCode = parsed.a;
        i metadata = util.a(callingCode, defaultRegion);
        // Validation runs only if the region is "001" or the calling codes match; otherwise
        // isValid stays false.
        if(metadata != null && ("001".equals(defaultRegion) || callingCode == util.b(defaultRegion))){
          k generalDesc = metadata.a;
          String nationalNumber = com.google.b.a.c.a(parsed);
          if(!generalDesc.a){
            // no pattern available: only check the length
            int length = nationalNumber.length();
            // Accepts 3 to 16 characters: "12" fails, 16 digits pass, 17 fail.
            isValid = length > 2 && length <= 16;
          }else{
            e numberType;
            // Branches are tried in order and the first match sets numberType, so reordering can
            // change the result.
            if(!(generalDesc.a && util.a(nationalNumber, generalDesc))){
              numberType = e.l;
            }else if(util.a(nationalNumber, metadata.e)){
              numberType = e.e;
            }else if(util.a(nationalNumber, metadata.d)){
              numberType = e.d;
            }else if(util.a(nationalNumber, metadata.f)){
              numberType = e.f;
            }else if(util.a(nationalNumber, metadata.h)){
              numberType = e.g;
            }else if(util.a(nationalNumber, metadata.g)){
              numberType = e.h;
            }else if(util.a(nationalNumber, metadata.i)){
              numberType = e.i;
            }else if(util.a(nationalNumber, metadata.j)){
              numberType = e.j;
            }else if(util.a(nationalNumber, metadata.k)){
              numberType = e.k;
            }else if(util.a(nationalNumber, metadata.b)){
              if(metadata.r){
                numberType = e.c;
              }else if(util.a(nationalNumber, metadata.c)){
                numberType = e.c;
              }else{
                numberType = e.a;
              }
            }else if(!metadata.r && util.a(nationalNumber, metadata.c)){
              numberType = e.b;
            }else{
              numberType = e.l;
            }
            // The number is valid unless the chain ended on the fallback value.
            isValid = numberType != e.l;
          }
        }
      }catch(com.google.b.a.a ex){
        // Only this exception type is caught. Other exceptions propagate to the caller.
        isValid = false;
      }
      if(isValid){
        return result;
      }else{
        Toaster.showToast(context, context.getString(R.string.err_invalid_phone_number));
      }
    }
    return null;
  }
  
  /**
   * Empty or null numbers are ignored. commit() writes synchronously and blocks until stored.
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
   * Returns null on a null context, a missing SIM country code, or any exception while reading or
   * formatting.
   */
  public static String getDevicePhoneNumber(Context context){
    if (context != null){
      String devicePhoneNumber = null;
      try{
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        devicePhoneNumber = tm.getLine1Number();
        com.google.b.a.c phoneUtil = com.google.b.a.c.a();
        String countryCode = getSimCountryCode(context);
        if(TextUtils.isEmpty(countryCode)){
          return null;
        }
        devicePhoneNumber = phoneUtil.a(phoneUtil.a(devicePhoneNumber, countryCode), com.google.b.a.d.b);
        return devicePhoneNumber;
      } catch (com.google.b.a.a e) {
        // number could not be parsed
      } catch (Exception e) {
      }
    }
    return null;
  }
  
  /**
   * Returns null if either the formatted number or the SIM country is empty.
   */
  public static String getNationalNumber(Context context){
    String devicePhoneNumber = getDevicePhoneNumber(context);
    String countryCode = getSimCountryCode(context);
    if((TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(devicePhoneNumber))){
      return null;
    }
    // Removes every "+"-plus-calling-code occurrence, then trims surrounding spaces.
    return devicePhoneNumber.replace("+" + CountryDialCodes.getCallingCode(countryCode), "").trim();
  }
  
  public static String getSimCountryCode(Context context){
    if (context != null){
      try{
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        // Uppercases the SIM country ISO code. An empty code or a failed lookup gives null.
        return !TextUtils.isEmpty(countryCode) ? countryCode.toUpperCase() : null;
      } catch (Exception e) {
      }
    }
    return null;
  }

}
