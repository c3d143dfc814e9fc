/*
 * Experiment groups, with a lookup by exact name that gives null for unknown or null names.
 */
package com.fenvarex.appdetox.dinnertime.common;

public enum ExperimentGroup {

  TARGET, CONTROL, UNREGISTERED;

  public static ExperimentGroup fromName(String name){
    ExperimentGroup result = null;
    try{
      result = ExperimentGroup.valueOf(name);
    }catch(Exception e){}
    return result;
  }
}
