/*
 * Holds one node of a tree of named operations: a name, a base string, an integer bits value that
 * stays -1 until set, child nodes and a list of string items. The list constructor and list
 * setters copy their arguments, while the getters hand back the stored lists themselves.
 */
package com.telsarix.v3esandroid.personaladviser.rulemodel;

import java.util.ArrayList;

public class operation {
	String name;
	String base;
	int bits = -1;
	ArrayList<operation> operation;
	ArrayList<String> item;
	
	public operation(){
		
	}
	
	public operation(String name, String base, ArrayList<operation> subOperation, ArrayList<String> item){
		this.name = name;
		this.base = base;
		this.operation = new ArrayList<operation>(subOperation);
		this.item = new ArrayList<String>(item);
	}
	
	public String getBase() {
		return base;
	}
	public int getBits() {
		return bits;
	}
	public ArrayList<String> getItem() {
		return item;
	}
	public String getName() {
		return name;
	}
	public ArrayList<operation> getOperation() {
		return operation;
	}
	public void setBase(String base) {
		this.base = base;
	}
	public void setBits(int bits) {
		this.bits = bits;
	}
	public void setItem(ArrayList<String> item) {
		this.item = new ArrayList<String>(item);
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setOperation(ArrayList<operation> subOperation) {
		this.operation = new ArrayList<operation>(subOperation);
	}
	
	/**
	 * Appends one child and creates the list on first use, whereas the list overload replaces the
	 * whole list with a copy.
	 */
	public void setOperation(operation subOperation){
		if(operation==null){
			operation = new ArrayList<operation>();
		}
		operation.add(subOperation);
	}
}
