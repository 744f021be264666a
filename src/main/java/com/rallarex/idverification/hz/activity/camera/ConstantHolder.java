/*
 * Holds one public, mutable static string that any code can read or replace.
 */
package com.rallarex.idverification.hz.activity.camera;

public class ConstantHolder {
	
	public static String defaultValue = "5YYX5LQS5LIT5A6";
}
