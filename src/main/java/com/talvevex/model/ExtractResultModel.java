/*
 * Plain mutable holder for one result record: a status flag, five string fields, and a list of
 * Result rows, each carrying twenty-four text entries paired with matching answer entries. Nothing
 * is computed or checked here; every field is package-private with no initializer, so each stays
 * null until its setter runs, and each getter hands back exactly what was last stored. Callers
 * fill an instance through the setters and read it back through the getters in any order.
 */
package com.talvevex.model;

import java.util.ArrayList;

public class ExtractResultModel {

    /**
     * Boxed Boolean, so it has three states: null until setStatus runs, then true or false.
     */
    Boolean status;
    /**
     * Kept as raw strings; created_date in particular is never parsed or validated, so whatever
     * format the setter receives comes back unchanged.
     */
    String test_id, user_id, part_a, part_b, created_date;
    /**
     * Not initialized, so getResults returns null rather than an empty list until setResults is
     * called; iterate only after a null check.
     */
    ArrayList<Result> results;

    /**
     * The accessors below are direct reads and writes with no trimming, validation or null
     * handling; a null passed to a setter is stored and later returned as null.
     */
    public String getTest_id() {
        return test_id;
    }

    public void setTest_id(String test_id) {
        this.test_id = test_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPart_a() {
        return part_a;
    }

    public void setPart_a(String part_a) {
        this.part_a = part_a;
    }

    public String getPart_b() {
        return part_b;
    }

    public void setPart_b(String part_b) {
        this.part_b = part_b;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    /**
     * Returns the stored list object itself, so adding or removing rows through the returned
     * reference changes this model's contents too.
     */
    public ArrayList<Result> getResults() {
        return results;
    }

    /**
     * Keeps the caller's list by reference; later changes the caller makes to that list show
     * through getResults.
     */
    public void setResults(ArrayList<Result> results) {
        this.results = results;
    }

    /**
     * An unset status comes back as null; using it directly in a condition such as if
     * (getStatus()) unboxes it and throws NullPointerException.
     */
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    /**
     * Declared static, so rows can be created with new ExtractResultModel.Result() without an
     * enclosing model instance; a model holds them only through its results list.
     */
    public static class Result {


        /**
         * Forty-eight strings forming twenty-four pairs: for each N from 1 to 24 there is a textN
         * and a textN_ans, and every one has its own getter and setter below.
         */
        String text1, text2, text1_ans, text2_ans, text3, text3_ans, text4, text4_ans, text5, text5_ans, text6, text6_ans;
        String text7, text7_ans, text8, text8_ans, text9, text9_ans, text10, text10_ans, text11, text11_ans, text12, text12_ans;
        String text13, text13_ans, text14, text14_ans, text15, text15_ans, text16, text16_ans, text17, text17_ans;
        String text18, text18_ans, text19, text19_ans, text20, text20_ans;
        String text21, text21_ans, text22, text22_ans, text23, text23_ans, text24, text24_ans;


        /**
         * Each pair's fields are independent: setting textN never fills, clears or checks
         * textN_ans, and the reverse holds too.
         */
        public String getText1() {
            return text1;
        }

        public void setText1(String text1) {
            this.text1 = text1;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        /**
         * Answer accessors for entries 1 and 2 come after both text accessors; from entry 3 on,
         * each text accessor pair is followed directly by its answer pair.
         */
        public String getText1_ans() {
            return text1_ans;
        }

        public void setText1_ans(String text1_ans) {
            this.text1_ans = text1_ans;
        }

        public String getText2_ans() {
            return text2_ans;
        }

        public void setText2_ans(String text2_ans) {
            this.text2_ans = text2_ans;
        }


        public String getText3() {
            return text3;
        }

        public void setText3(String text3) {
            this.text3 = text3;
        }

        public String getText3_ans() {
            return text3_ans;
        }

        public void setText3_ans(String text3_ans) {
            this.text3_ans = text3_ans;
        }

        public String getText4() {
            return text4;
        }

        public void setText4(String text4) {
            this.text4 = text4;
        }

        public String getText4_ans() {
            return text4_ans;
        }

        public void setText4_ans(String text4_ans) {
            this.text4_ans = text4_ans;
        }

        public String getText5() {
            return text5;
        }

        public void setText5(String text5) {
            this.text5 = text5;
        }

        public String getText5_ans() {
            return text5_ans;
        }

        public void setText5_ans(String text5_ans) {
            this.text5_ans = text5_ans;
        }

        public String getText6() {
            return text6;
        }

        public void setText6(String text6) {
            this.text6 = text6;
        }

        public String getText6_ans() {
            return text6_ans;
        }

        public void setText6_ans(String text6_ans) {
            this.text6_ans = text6_ans;
        }


        public String getText7() {
            return text7;
        }

        public void setText7(String text7) {
            this.text7 = text7;
        }

        public String getText7_ans() {
            return text7_ans;
        }

        public void setText7_ans(String text7_ans) {
            this.text7_ans = text7_ans;
        }

        public String getText8() {
            return text8;
        }

        public void setText8(String text8) {
            this.text8 = text8;
        }

        public String getText8_ans() {
            return text8_ans;
        }

        public void setText8_ans(String text8_ans) {
            this.text8_ans = text8_ans;
        }

        public String getText9() {
            return text9;
        }

        public void setText9(String text9) {
            this.text9 = text9;
        }

        public String getText9_ans() {
            return text9_ans;
        }

        public void setText9_ans(String text9_ans) {
            this.text9_ans = text9_ans;
        }

        public String getText10() {
            return text10;
        }

        public void setText10(String text10) {
            this.text10 = text10;
        }

        public String getText10_ans() {
            return text10_ans;
        }

        public void setText10_ans(String text10_ans) {
            this.text10_ans = text10_ans;
        }

        public String getText11() {
            return text11;
        }

        public void setText11(String text11) {
            this.text11 = text11;
        }

        public String getText11_ans() {
            return text11_ans;
        }

        public void setText11_ans(String text11_ans) {
            this.text11_ans = text11_ans;
        }

        public String getText12() {
            return text12;
        }

        public void setText12(String text12) {
            this.text12 = text12;
        }

        public String getText12_ans() {
            return text12_ans;
        }

        public void setText12_ans(String text12_ans) {
            this.text12_ans = text12_ans;
        }

        public String getText13() {
            return text13;
        }

        public void setText13(String text13) {
            this.text13 = text13;
        }

        public String getText13_ans() {
            return text13_ans;
        }

        public void setText13_ans(String text13_ans) {
            this.text13_ans = text13_ans;
        }

        public String getText14() {
            return text14;
        }

        public void setText14(String text14) {
            this.text14 = text14;
        }

        public String getText14_ans() {
            return text14_ans;
        }

        public void setText14_ans(String text14_ans) {
            this.text14_ans = text14_ans;
        }

        public String getText15() {
            return text15;
        }

        public void setText15(String text15) {
            this.text15 = text15;
        }

        public String getText15_ans() {
            return text15_ans;
        }

        public void setText15_ans(String text15_ans) {
            this.text15_ans = text15_ans;
        }

        public String getText16() {
            return text16;
        }

        public void setText16(String text16) {
            this.text16 = text16;
        }

        public String getText16_ans() {
            return text16_ans;
        }

        public void setText16_ans(String text16_ans) {
            this.text16_ans = text16_ans;
        }

        public String getText17() {
            return text17;
        }

        public void setText17(String text17) {
            this.text17 = text17;
        }

        public String getText17_ans() {
            return text17_ans;
        }

        public void setText17_ans(String text17_ans) {
            this.text17_ans = text17_ans;
        }

        public String getText18() {
            return text18;
        }

        public void setText18(String text18) {
            this.text18 = text18;
        }

        public String getText18_ans() {
            return text18_ans;
        }

        public void setText18_ans(String text18_ans) {
            this.text18_ans = text18_ans;
        }

        public String getText19() {
            return text19;
        }

        public void setText19(String text19) {
            this.text19 = text19;
        }

        public String getText19_ans() {
            return text19_ans;
        }

        public void setText19_ans(String text19_ans) {
            this.text19_ans = text19_ans;
        }

        public String getText20() {
            return text20;
        }

        public void setText20(String text20) {
            this.text20 = text20;
        }

        public String getText20_ans() {
            return text20_ans;
        }

        public void setText20_ans(String text20_ans) {
            this.text20_ans = text20_ans;
        }

        public String getText21() {
            return text21;
        }

        public void setText21(String text21) {
            this.text21 = text21;
        }

        public String getText21_ans() {
            return text21_ans;
        }

        public void setText21_ans(String text21_ans) {
            this.text21_ans = text21_ans;
        }

        public String getText22() {
            return text22;
        }

        public void setText22(String text22) {
            this.text22 = text22;
        }

        public String getText22_ans() {
            return text22_ans;
        }

        public void setText22_ans(String text22_ans) {
            this.text22_ans = text22_ans;
        }

        public String getText23() {
            return text23;
        }

        public void setText23(String text23) {
            this.text23 = text23;
        }

        public String getText23_ans() {
            return text23_ans;
        }

        public void setText23_ans(String text23_ans) {
            this.text23_ans = text23_ans;
        }

        /**
         * Entry 24 is the last pair; a row has no field for any higher-numbered entry, so data
         * beyond twenty-four pairs has nowhere to be stored.
         */
        public String getText24() {
            return text24;
        }

        public void setText24(String text24) {
            this.text24 = text24;
        }

        public String getText24_ans() {
            return text24_ans;
        }

        public void setText24_ans(String text24_ans) {
            this.text24_ans = text24_ans;
        }
    }
}
