/*
 * Overrides setBodyFat to set the inherited table2Id from gender and age. For example, gender "1"
 * at age 30 gives "2_2_1", because the split is age < 30.
 */
package tw.com.lanritro;

public class iCareBodyInfoActivity extends BodyInfoActivity {
    protected void setBodyFat(int age, String gender){
        if(gender.equals("1")){
            if(age < 30){
                table2Id = "2_1_1";
            }
            else{
                table2Id = "2_2_1";
            }
        }
        else{
            if(age < 30){
                table2Id = "2_3_1";
            }
            else{
                table2Id = "2_4_1";
            }
        }
    }
}
