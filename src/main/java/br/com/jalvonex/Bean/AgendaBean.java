/*
 * Declares the agenda bean with a static factory that takes a Gson JsonArray.
 */
package br.com.jalvonex.Bean;

import com.google.gson.JsonArray;

import java.util.ArrayList;

public class AgendaBean {

    public static ArrayList<AgendaBean> getAgenda(JsonArray json) {
        return null;
    }

}
