/*
 * Writes an operation tree as one flat Gson array rather than as nested objects: each node becomes
 * a {name, base} object, followed depth-first by its descendants.
 */
package com.telsarix.v3esandroid.personaladviser.rulemodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class operationSerializer implements JsonSerializer<operation>
{
	public operationSerializer(){
	}
	
	@Override
	public JsonElement serialize(operation src, Type typeOfSrc, JsonSerializationContext context)
	{
		return createObject(src);
	}
	
	private JsonArray createItemArray(ArrayList<String> temp_array)
	{
		JsonArray jArray = new JsonArray();
		for(int i=0 ; i<temp_array.size() ; i++){
			jArray.add(new JsonPrimitive(temp_array.get(i)));
		}
		return jArray;
	}
	
	/**
	 * Items are written only for nodes that have no child list, and bits is never written.
	 * Example: A with child B holding items x and y yields [{A}, {B}, "x", "y"].
	 */
	private JsonArray createObject(operation data)
	{
		JsonArray jarray = new JsonArray();
		JsonObject jobj = new JsonObject();
		
		jobj.addProperty("name", data.name);
		jobj.addProperty("base", data.base);
		jarray.add(jobj);
		if(data.getOperation()!=null){
			for(operation op_obj : data.getOperation()){
				jarray.addAll(createObject(op_obj));
			}
		}else if(data.getItem()!=null){
			jarray.addAll(createItemArray(data.getItem()));
		}
		
		return jarray;
	}
}
