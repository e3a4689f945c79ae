/*
 * Nests the Company callback, whose single method clickCom receives a Gson JsonObject.
 */
package com.pelnelix.ventures.usercenter.inf;

import com.google.gson.JsonObject;

public interface ItemListener {
    interface Company {
        void clickCom(JsonObject json);
    }

}
