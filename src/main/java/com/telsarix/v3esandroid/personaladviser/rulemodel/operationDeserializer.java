/*
 * Builds an operation tree from Gson JSON. Each object must carry string "name" and "base", may
 * carry a string array "item", and may carry an "operation" array of child objects in the same
 * shape. deserialize hands the top object to parseOperation, which fills the node through
 * createOpObj and then descends through parseSubOperation, recursing once per nesting level. A
 * missing name or base aborts the whole parse with JsonSyntaxException.
 */
package com.telsarix.v3esandroid.personaladviser.rulemodel;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class operationDeserializer implements JsonDeserializer<operation>
{
	public operationDeserializer(){
	}
	
	@Override
	public operation deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		return parseOperation(json.getAsJsonObject());
	}
	
	private operation createOpObj(JsonObject object)
	{
		operation op_obj = new operation();
		JsonElement elem = null;
		elem = object.get("name");
		String name = (elem != null) ? elem.getAsString() : null;
		if(name!=null){
			op_obj.setName(name);
		}else{
			throw new JsonSyntaxException("name tag error");
		}
		
		elem = object.get("base");
		String base = (elem != null) ? elem.getAsString() : null;
		if(base!=null){
			op_obj.setBase(base);
		}else{
			throw new JsonSyntaxException("base tag error");
		}
		
		// Items are optional; when the tag is absent the node's item list stays null.
		elem = object.get("item");
		if(elem!=null){
			
			JsonArray item_array = elem.getAsJsonArray();
			ArrayList<String> temp_str_list = new ArrayList<String>();			
			for(JsonElement obj1 : item_array){
				temp_str_list.add(obj1.getAsString());
			}
			op_obj.setItem(temp_str_list);
		}
		
		return op_obj;
	}
	
	private operation parseOperation(JsonObject op_obj)
	{
		JsonElement elem = null;
		elem = op_obj.get("operation");

		operation op = createOpObj(op_obj);
		
		if(elem!=null){
			op.setOperation(parseSubOperation(elem.getAsJsonArray()));
		}
		return op;
	}
	
	/**
	 * Each array element must be a JSON object. Its children are parsed before it is added, so the
	 * returned list keeps source order with full subtrees attached.
	 */
	private ArrayList<operation> parseSubOperation(JsonArray op_obj)
	{
		JsonElement elem = null;
		ArrayList<operation> op_list = new ArrayList<operation>();
		JsonObject temp_obj = null;
		
		for(JsonElement obj : op_obj){
			temp_obj = obj.getAsJsonObject();
			elem = temp_obj.get("operation");
		
			operation op = createOpObj(temp_obj);
		
			if(elem!=null){
				op.setOperation(parseSubOperation(elem.getAsJsonArray()));
			}
			
			op_list.add(op);
		}
		
		return op_list;
	}
}
