/*
 * Order data serialized with Gson. Amount and Tags use the capitalized names from @SerializedName,
 * while email and sourceCode keep their field names, and sourceCode has a fixed default.
 */
package com.example.vivawalletsample;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderRequest {
    @SerializedName("Amount")
    private Double amount;
    private String email;
    @SerializedName("Tags")
    private ArrayList<String>  tags;



    private  String sourceCode = "5118";

    public  OrderRequest(Double amount, String email, ArrayList<String>  tags) {
        this.amount = amount;
        this.email = email;
        this.tags = tags;
    }
}
