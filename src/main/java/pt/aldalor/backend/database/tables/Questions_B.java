package pt.aldalor.backend.database.tables;

import com.j256.ormlite.table.DatabaseTable;

/**
 * The questions and answers of the second enquiry: the rows of Questions_A, in their own table.
 */
@DatabaseTable(tableName = "Questions_B")
public class Questions_B extends Questions_A {
    public Questions_B() {
    }

    public Questions_B(int idQ, String title, String answer, Boolean mandatory, String group, String form, int orderValue, int subcategoryId) {
        super(idQ, title, answer, mandatory, group, form, orderValue, subcategoryId);
    }

    public Questions_B(int idQ, String title, String question, String answer, Boolean mandatory, String group, String form, int orderValue, int subcategoryId, int subcategoryOrderValue) {
        super(idQ, title, question, answer, mandatory, group, form, orderValue, subcategoryId, subcategoryOrderValue);
    }
}
