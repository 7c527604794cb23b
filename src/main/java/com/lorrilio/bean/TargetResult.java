/*
 * Sales target response; info holds amount and count pairs for the day, week, month, quarter and
 * year, all as doubles.
 */
package com.lorrilio.bean;

/**
* 销售目标任务
*/
public class TargetResult {
      public Target info;
      
      public class Target{
              public double day_amount;
              public double day_number;
              public double month_amount;
              public double month_number;
              public double quarter_amount;
              public double quarter_number;
              public double week_amount;
              public double week_number;
              public double year_amount;
              public double year_number;
      }
}
