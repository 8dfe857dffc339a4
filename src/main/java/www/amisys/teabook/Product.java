package www.amisys.teabook;

/**
 * One item row. Total is supplied by the caller rather than computed here, and GrandTotal stays 0
 * unless set directly.
 */
public class Product {
    String ProductName;
    double ProductPrice, Total=0, GrandTotal=0;
    int ItemId, CartQuantity;
    String Strpath, OrderNo;
    public Product(String strname,double intprice, int intitemid,int cartquantity, double total, String strfname) {
        ProductName = strname;
        ProductPrice = intprice;
        ItemId = intitemid;
        CartQuantity = cartquantity;
        Total = total;
        Strpath = strfname;
    }
}
