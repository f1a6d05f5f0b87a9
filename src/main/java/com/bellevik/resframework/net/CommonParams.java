/*
 * Collects string pairs through a Builder and serializes them as JSON nested under the single key
 * "_ANT_JSONDATA", in the order the keys were first added.
 */
package com.bellevik.resframework.net;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;

public class CommonParams {
    LinkedHashMap<String,String> params = null;

    public static class Builder {
        private LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();

        public Builder(){}

        public Builder addParams(String key,String value){
            params.put(key,value);
            return this;
        }

        public CommonParams build(){
            return new CommonParams(this);
        }
    }

    private CommonParams(Builder builder){
        // Keeps the builder's own map, so addParams on the same builder after build() also changes
        // this object's output.
        this.params = builder.params;
    }

    public String getParams(){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_ANT_JSONDATA",this.params);
        return jsonObject.toJSONString();
    }
}
