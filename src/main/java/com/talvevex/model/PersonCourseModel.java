/*
 * Holds one course of a person as seven strings: id, name, start and end dates, time, price and
 * centre address. Values are written through setters and read through getters, with no parsing or
 * checking, so dates and price stay in whatever text form the caller sets.
 */
package com.talvevex.model;

public class PersonCourseModel {

    /**
     * All fields start null, so a getter returns null until its setter has run.
     */
    String id, course_name, start_date, end_date, time, price, centerAddress;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCenterAddress() {
        return centerAddress;
    }

    public void setCenterAddress(String centerAddress) {
        this.centerAddress = centerAddress;
    }
}
