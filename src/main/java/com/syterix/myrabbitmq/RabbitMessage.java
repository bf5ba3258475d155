/*
 * Holds one message with its source queue, target exchange and routing key, a timestamp, a type
 * and a JSON content body, and converts it to and from a JSONObject. Both directions use the same
 * six keys and skip absent or null fields, so a message read back from its own toJSONObject output
 * gets the same values. retryNumber lives only in memory and is not carried through the JSON form.
 */
package com.syterix.myrabbitmq;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class RabbitMessage {
    @SuppressWarnings("unused")
    private static Logger Log = Logger.getLogger(RabbitMessage.class);
    public String fromQueue = null;
    public String toExchange = null;
    public String toRoutingKey = null;
    public String timestamp = null;
    public String type = null;
    public JSONObject content = null;
    public int retryNumber = 0;

    public RabbitMessage(){
        // The timestamp is the current time in milliseconds as a decimal string, so a new message
        // always has one; the JSON constructor does not set it and leaves it null when the key is
        // missing.
        timestamp = System.currentTimeMillis() + "";
    }

    public RabbitMessage(JSONObject jsonObject){
        if(jsonObject != null){
            // Fields are copied in order, so a JSONException, such as a content value that is not
            // a JSON object, is logged and leaves the fields read before it set and the rest null.
            try {
                if(jsonObject.has("fromQueue")){
                    fromQueue = jsonObject.getString("fromQueue");
                }
                if(jsonObject.has("toExchange")){
                    toExchange = jsonObject.getString("toExchange");
                }
                if(jsonObject.has("toRoutingKey")){
                    toRoutingKey = jsonObject.getString("toRoutingKey");
                }
                if(jsonObject.has("timestamp")){
                    timestamp = jsonObject.getString("timestamp");
                }
                if(jsonObject.has("type")){
                    type = jsonObject.getString("type");
                }
                if(jsonObject.has("content")){
                    content = jsonObject.getJSONObject("content");
                }
            }catch(JSONException e){
                ConfigureLog4J.printStackTrace(e, Log);
            }
        }
    }

    public JSONObject toJSONObject(){
        JSONObject jsonObject = new JSONObject();
        try {
            if(fromQueue != null){
                jsonObject.put("fromQueue", fromQueue);
            }
            if(toExchange != null){
                jsonObject.put("toExchange", toExchange);
            }
            if(toRoutingKey != null){
                jsonObject.put("toRoutingKey", toRoutingKey);
            }
            if(timestamp != null){
                jsonObject.put("timestamp", timestamp);
            }
            if(type != null){
                jsonObject.put("type", type);
            }
            if(content != null){
                jsonObject.put("content", content);
            }

        } catch (JSONException e) {
            ConfigureLog4J.printStackTrace(e, Log);
        }
        return jsonObject;
    }
}
