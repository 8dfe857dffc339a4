/*
 * Holds a display name and id pair plus a second pair, for use as a spinner entry; AddNewCart
 * reads getId and getDisplayName from the selected entry.
 */
package www.amisys.teabook;

public class AmisysSpinnerItem {
    String DisplayName;
    String Id;
    String DisplayName2;
    String Id2;
    public AmisysSpinnerItem(String dis1, String id, String dis2, String id2){
        this.DisplayName=dis1;
        this.Id=id;
        this.DisplayName2=dis2;
        this.Id2=id2;
    }
    public String getDisplayName() {
        return DisplayName;
    }
    /**
     * Writes the primary DisplayName field; despite the parameter's name, the DisplayName2 field
     * is not touched.
     */
    public void setDisplayName(String DisplayName2) {
        this.DisplayName = DisplayName2;
    }
    public String getId() {
        return Id;
    }
    public void setId(String id) {
        this.Id = id;
    }
    public String getDisplayName2() {
        return DisplayName2;
    }
    public void setDisplayName2(String DisplayName2) {
        this.DisplayName2 = DisplayName2;
    }
    public String getId2() {
        return Id2;
    }
    public void setId2(String Id2) {
        this.Id2 = Id2;
    }
    //to display object as a string in spinner
    @Override
    public String toString() {return DisplayName;}
}
