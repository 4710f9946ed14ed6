/*
 * Serializable data holder for one test entry: string fields for its id, name, price, product id,
 * two audio links with their ids and two video links, plus an is_already_set flag and a payment
 * flag. Implementing Serializable lets an instance travel inside an Intent or Bundle; with no
 * declared serialVersionUID the runtime derives one from the class shape.
 */
package com.talvevex.model;

import java.io.Serializable;

public class ListeningPartModel implements Serializable {

    String id,test_name,price,product_id,audio_url_1,audio_id_1,audio_url_2,video_url_1,video_url_2,audio_id_2;
    /**
     * Boxed and null until setIs_already_set runs; is_already_set() unboxes it, so that accessor
     * must not be called before a non-null value is set or it throws NullPointerException.
     */
    Boolean is_already_set;
    /**
     * Primitive, so it reads false until setPayment(true) is called.
     */
    boolean payment;

    public void setIs_already_set(Boolean is_already_set) {
        this.is_already_set = is_already_set;
    }

    public boolean isPayment() {
        return payment;
    }

    public boolean is_already_set() {
        return is_already_set;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    /**
     * Price is kept as a string; nothing here parses it as a number.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getAudio_id_1() {
        return audio_id_1;
    }

    public void setAudio_id_1(String audio_id_1) {
        this.audio_id_1 = audio_id_1;
    }

    public String getAudio_id_2() {
        return audio_id_2;
    }

    public void setAudio_id_2(String audio_id_2) {
        this.audio_id_2 = audio_id_2;
    }

    public String getAudio_url_1() {
        return audio_url_1;
    }

    public void setAudio_url_1(String audio_url_1) {
        this.audio_url_1 = audio_url_1;
    }

    public String getAudio_url_2() {
        return audio_url_2;
    }

    public void setAudio_url_2(String audio_url_2) {
        this.audio_url_2 = audio_url_2;
    }

    public String getVideo_url_1() {
        return video_url_1;
    }

    public void setVideo_url_1(String video_url_1) {
        this.video_url_1 = video_url_1;
    }

    public String getVideo_url_2() {
        return video_url_2;
    }

    public void setVideo_url_2(String video_url_2) {
        this.video_url_2 = video_url_2;
    }
}
