/*
 * Wraps Gson parsing so that malformed JSON yields null instead of an exception. It also has a
 * ParameterizedType implementation for building generic types by hand.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.util;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonHelper {

    @Nullable
    public static <T> T fromJson(String json, Class<T> tClass) {
        // Null input returns null, and so does JSON that Gson rejects with a syntax error.
        if (json == null) return null;
        T returnObj = null;
        try {
            Gson gson = new Gson();
            returnObj = gson.fromJson(json, tClass);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return returnObj;
    }

    /**
     * Reports the wrapped class as both its raw type and its only type argument, with no owner
     * type.
     */
    public static class ParameterizedTypeImpl<T> implements ParameterizedType {
        private Class<T> type;

        public ParameterizedTypeImpl(Class<T> type) {
            this.type = type;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{type};
        }

        @Override
        public Type getRawType() {
            return type;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}
