/*
 * Holds one book as filled through its setters: text fields, a payment flag, and its chapters.
 * BookListAdapter reads the flag and the price together to choose the row's price label.
 */
package com.talvevex.model;

import java.util.ArrayList;

public class BookListModel {

    /**
     * price stays a string; BookListAdapter treats null, "" and "0" as free and shows any other
     * value as it is.
     */
    String id, title, image, pdfFile, price, description, product_id;
    /**
     * Defaults to false, so for a book whose flag is never set the label is decided by price.
     */
    boolean payment;
    // Empty until setChapterList: a book whose "chapter" array is empty never reaches the setter.
    ArrayList<BookChapterModel> chapterList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public boolean isPayment() {
        return payment;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    /**
     * Returns the held list itself, not a copy, so a caller's changes show up in the model.
     */
    public ArrayList<BookChapterModel> getChapterList() {
        return chapterList;
    }

    public void setChapterList(ArrayList<BookChapterModel> chapterList) {
        this.chapterList = chapterList;
    }
}
