package com.telsarix.v3esandroid.personaladviser.rulemodel;

import java.util.ArrayList;

/**
 * One category of the rule file: its rule name and the operations an app must satisfy.
 */
public class category {
	String name;
	ArrayList<operation> operation;

	public String getName() {
		return name;
	}

	public ArrayList<operation> getOperation() {
		return operation;
	}
}
