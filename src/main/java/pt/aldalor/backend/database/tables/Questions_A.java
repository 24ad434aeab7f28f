/*
 * Stores one form question and its answer in the ORMLite table Questions_A, keyed by idQ and also
 * mappable from uppercase JSON keys. Three constructors fill different subsets of the fields, and
 * any field a constructor skips keeps its default value: null for objects, 0 for ints.
 */
package pt.aldalor.backend.database.tables;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Questions_A")
public class Questions_A {
    @SerializedName("ANSWER")
    @DatabaseField
    private String answer;
    @SerializedName("FORM")
    @DatabaseField
    private String form;
    @SerializedName("GROUP")
    @DatabaseField
    private String group;
    /**
     * Primary key, so each idQ has at most one row in the table.
     */
    @SerializedName("IDQ")
    @DatabaseField(id = true)
    private int idQ;
    /**
     * Boolean rather than boolean, so a question can have no mandatory value at all.
     */
    @SerializedName("MANDATORY")
    @DatabaseField
    private Boolean mandatory;
    @SerializedName("ORDER_VALUE")
    @DatabaseField
    private Integer orderValue;
    @SerializedName("QUESTION")
    @DatabaseField
    private String question;
    @SerializedName("SUBCATEGORY_ID")
    @DatabaseField
    private int subcategoryId;
    @SerializedName("SUBCATEGORY_ORDER")
    @DatabaseField
    private int subcategoryOrderValue;
    @SerializedName("TITLE")
    @DatabaseField
    private String title;

    public Questions_A() {
    }

    /**
     * Leaves question and subcategoryOrderValue unset; the int orderValue is boxed into the
     * Integer field.
     */
    public Questions_A(int idQ, String title, String answer, Boolean mandatory, String group, String form, int orderValue, int subcategoryId) {
        this.idQ = idQ;
        this.title = title;
        this.answer = answer;
        this.mandatory = mandatory;
        this.group = group;
        this.form = form;
        this.orderValue = orderValue;
        this.subcategoryId = subcategoryId;
    }

    /**
     * The only constructor that sets every column.
     */
    public Questions_A(int idQ, String title, String question, String answer, Boolean mandatory, String group, String form, int orderValue, int subcategoryId, int subcategoryOrderValue) {
        this.idQ = idQ;
        this.title = title;
        this.question = question;
        this.answer = answer;
        this.mandatory = mandatory;
        this.group = group;
        this.form = form;
        this.orderValue = orderValue;
        this.subcategoryId = subcategoryId;
        this.subcategoryOrderValue = subcategoryOrderValue;
    }

    /**
     * Sets only the key and the answer, leaving title, mandatory, ordering and subcategory fields
     * at their defaults.
     */
    public Questions_A(int idQ, String answer) {
        this.idQ = idQ;
        this.answer = answer;
    }

    public int getIdQ() {
        return this.idQ;
    }

    public void setIdQ(int idQ) {
        this.idQ = idQ;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return this.question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * Reads and writes the answer field despite the spelling of the method name.
     */
    public String getAnwser() {
        return this.answer;
    }

    public String getForm() {
        return this.form;
    }

    public void setAnwser(String anwser) {
        this.answer = anwser;
    }

    public Boolean getMandatory() {
        return this.mandatory;
    }

    public Integer getOrderValue() {
        return this.orderValue;
    }

    public void setOrderValue(Integer orderValue) {
        this.orderValue = orderValue;
    }

    public int getSubcategoryId() {
        return this.subcategoryId;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public int getSubcategoryOrderValue() {
        return this.subcategoryOrderValue;
    }

    public void setSubcategoryOrderValue(int subcategoryOrderValue) {
        this.subcategoryOrderValue = subcategoryOrderValue;
    }
}
