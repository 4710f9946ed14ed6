package com.talvevex.model;

import com.google.gson.Gson;

public class ExamGroupModel {

    String id, course, description, exam_date, registration_closing_date, result_date, time, price;

    public String getId() {
        return id;
    }

    public String getCourse() {
        return course;
    }

    public String getDescription() {
        return description;
    }

    public String getExam_date() {
        return exam_date;
    }

    public String getRegistration_closing_date() {
        return registration_closing_date;
    }

    public String getResult_date() {
        return result_date;
    }

    public String getTime() {
        return time;
    }

    public String getPrice() {
        return price;
    }

    /**
     * The JSON of this exam: screens pass it as an extra and parse it back with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
