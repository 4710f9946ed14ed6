/*
 * Nests each course as Result and each course seat as Sheet, with every value held as a string.
 * There are no setters, because Gson fills the fields by name, so each field name must match its
 * JSON key exactly.
 */
package com.talvevex.model;

import java.util.ArrayList;

/**
 * Gson maps the whole get_online_course reply onto this class; only its "result" list is read.
 */
public class CourseListModel {

    /**
     * Gson leaves this null when the reply has no "result" key, so callers must handle null as
     * well as an empty list.
     */
    ArrayList<Result> result;

    public ArrayList<Result> getResult() {
        return result;
    }

    public static class Result {

        /**
         * Dates, fees and prices stay strings; CourseListAdapter shows them exactly as received.
         */
        String id, course_name, start_date, end_date, tutor_name, tutor_description, register_fee, price;
        /**
         * Null when the key is missing and empty for [], so a course with no seats can arrive
         * either way.
         */
        ArrayList<Sheet> sheet;

        public String getId() {
            return id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public String getStart_date() {
            return start_date;
        }

        public String getEnd_date() {
            return end_date;
        }

        public String getTutor_name() {
            return tutor_name;
        }

        public String getTutor_description() {
            return tutor_description;
        }

        public String getRegister_fee() {
            return register_fee;
        }

        public String getPrice() {
            return price;
        }

        public ArrayList<Sheet> getSheet() {
            return sheet;
        }

        /**
         * One seat of the course; name is empty while the seat is free.
         */
        public static class Sheet {

            String table_sheet_id, name;

            public String getTable_sheet_id() {
                return table_sheet_id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
