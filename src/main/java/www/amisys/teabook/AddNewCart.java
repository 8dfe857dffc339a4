/*
 * Lets the user build a new tea order or deliver an existing one. On creation it picks add or
 * deliver mode from the static ids left by OrderList and SignIn. It then downloads the item list
 * as JSON on a background task and shows it through MyListAdapter; in deliver mode the same
 * download also carries the saved quantities, customer and order date, which prefill the rows and
 * the date field. Pressing the button runs Save, which gathers every adapter row with a positive
 * cart quantity into one JSON array, posts it as the form field jsonorder and then reloads the
 * list. All network work runs in AsyncTasks whose results come back on the UI thread as toasts or
 * adapter changes.
 */
package www.amisys.teabook;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewCart extends AppCompatActivity {
    private ListView listView;
    private MyListAdapter ObjMyListAdapter;
    /**
     * Rows shown in the list; a fresh list is built on each load and handed to a new
     * MyListAdapter, whose listProducts Save later reads back.
     */
    ArrayList<Product> lstproducts=new ArrayList<Product>();
    Spinner sp;
    TextView morderdate;
    CheckBox checkbox;
    String Result ="";
    int intR=0;
    ImageView iv;
    String LocalTime;
    String orderdate;

    /**
     * Copies of the rows sent by the last Save or Update; cleared at the start of each so two
     * submissions never mix.
     */
    ArrayList<Product> lstproductOrders =new ArrayList<Product>();
    String signid="";
    /**
     * Read endpoint chosen by fill_list; ServerURL2 below is the insert endpoint, fixed once in
     * onCreate with the sign-in and edit ids, so every post from this screen goes to the same
     * order.
     */
    String ServerURL= "";
    String ServerURL2= "";
    /**
     * Response body of the last post, written from the background thread and not shown anywhere on
     * this screen.
     */
    String OrderNo= "";
    String Editorderid= "";
    String CustId="";
    String CustName="";
    List<AmisysSpinnerItem> AmisysList = new ArrayList<AmisysSpinnerItem>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_cart);
        // The statics are read only once here, so a later change in OrderList or SignIn does not
        // reach this screen until it is created again.
        Editorderid=OrderList.EditId;
        CustId=OrderList.EditCustId;
        signid=SignIn.SignId;
        ServerURL2="http://cms.shop.example/android/tea_001/insert_order.php?signid="+signid+"&editid="+Editorderid;
        listView =(ListView)findViewById(R.id.lstcartist1);
        morderdate =(TextView)findViewById(R.id.dtpdate);
        sp =(Spinner)findViewById(R.id.spinner_customer);
        Button btnsave=(Button)findViewById(R.id.btnorder);

        // Reference comparison with the empty literal decides the mode; the button is enabled in
        // both branches and only its label and the title differ.
        if(Editorderid=="") {
            btnsave.setEnabled(true);
            btnsave.setText("Order");
            getSupportActionBar().setTitle("Add New Order");
        }
        else {
            btnsave.setEnabled(true);
            btnsave.setText("Deliver");
            getSupportActionBar().setTitle("Deliver Order");
        }
        btnsave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Save();
            }
        });


        // Starts the first download; the list stays empty until that task finishes.
        fill_list();

    }

    public void fill_list() {
        // Add mode reads the plain item list, while deliver mode passes editid so each row can
        // also carry the order's quantity, total, customer and date.
        if (Editorderid=="") {
            ServerURL = "http://cms.shop.example/android/tea_001/read_itemfororder.php?signid=" + signid;
        } else {
            ServerURL = "http://cms.shop.example/android/tea_001/read_itemfororderedit.php?signid=" + signid + "&editid=" + Editorderid;
        }
        getJSON(ServerURL);
    }

    /**
     * Runs one GET in a local AsyncTask; the URL is final because the task body reads it on
     * another thread.
     */
    private void getJSON(final String urlWebService) {

        class GetJSON extends AsyncTask<Void, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A null string means the download threw, so the current list is left as it is.
                if (s==null)
                { return; }

                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();
                try {
                    loadIntoListView(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    String json;
                    // Lines are rejoined with newlines and the whole body is trimmed, so a body
                    // holding only whitespace becomes an empty string, which the JSONArray parse
                    // then rejects with a JSONException that is caught and logged.
                    while ((json = bufferedReader.readLine()) != null) {
                        sb.append(json + "\n");
                    }
                    bufferedReader.close();
                    con.disconnect();
                    return sb.toString().trim();
                } catch (Exception e) {
                    return null;
                }
            }
        }

        GetJSON getJSON = new GetJSON();
        getJSON.execute();
    }

    /**
     * Parses a JSON array of item objects into Product rows; CRate and im_itemid must hold numeric
     * text.
     */
    private void loadIntoListView(String json) throws JSONException {
        // nothing to show when the download failed
        if (json == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray(json);
        lstproducts = new ArrayList<Product>();
        for (int i = 0; i <jsonArray.length(); i++) {
            JSONObject obj = jsonArray.getJSONObject(i);
            double pr =Double.parseDouble(obj.getString("CRate"));
            int itemid =Integer.parseInt(obj.getString("im_itemid"));
            String imagepath="http://cms.shop.example/android/tea_001/images/items/"+obj.getString("im_filename");
            int cqty=0;
            double tot=0;
            // Only deliver mode reads om_qty; in add mode every row starts with quantity 0 and
            // total 0.
            if (Editorderid!="") {
                String cur=obj.getString("om_qty");
                // org.json returns a JSON null as the text "null", so rows with no saved quantity
                // keep quantity 0.
                if (cur!= null && !cur.isEmpty() && !cur.equals("null")) {
                    cqty = Integer.parseInt(obj.getString("om_qty"));
                    tot = Double.parseDouble(obj.getString("om_total"));
                    // Customer and date come from rows with a positive quantity, and the last such
                    // row wins, e.g. quantities 0, 2, 5 leave the third row's customer and date in
                    // place.
                    if (cqty > 0) {
                        CustName =obj.getString("om_custname");
                        CustId =obj.getString("om_custid");
                        orderdate =obj.getString("orderdate");
                        morderdate.setText(orderdate);
                    }
                }
            }
            lstproducts.add(new Product(obj.getString("im_itemname"), pr, itemid,cqty,tot,imagepath));
        }

        // Save depends on this field being non-null, so it returns early until the first load has
        // finished.
        ObjMyListAdapter=new MyListAdapter(this, lstproducts);
        listView.setAdapter(ObjMyListAdapter);
    }

    /**
     * Collects the rows the user gave a quantity and posts them as one order through InsertData.
     */
    private void Save()
    {
        // The order date is taken as typed in the date field, without any parsing.
        orderdate = morderdate.getText().toString();
        // The time stamp uses a fixed +5:30 offset in 12-hour form, e.g. an instant of 08:35 UTC
        // is formatted as 02:05 PM.
        Date tt=Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTime();
        DateFormat newDateFormat = new SimpleDateFormat("hh:mm a");
        newDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        LocalTime = newDateFormat.format(tt);
        AmisysSpinnerItem selection = (AmisysSpinnerItem) sp.getSelectedItem();
        // Nothing is sent while no customer is selected or the list has not loaded yet.
        if (selection == null || ObjMyListAdapter == null) {
            return;
        }
        // The spinner's choice replaces any customer loaded from the order in deliver mode.
        CustId=selection.getId();
        CustName=selection.getDisplayName();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        JSONArray jArr = new JSONArray();
        lstproductOrders.clear();
        for (int i = 0; i < ObjMyListAdapter.listProducts.size(); i++)
        {
            // Rows with quantity 0 or less are left out, so when no row is positive the post
            // carries the empty array [].
            if(ObjMyListAdapter.listProducts.get(i).CartQuantity>0) {
                Product object = new Product(ObjMyListAdapter.listProducts.get(i).ProductName, ObjMyListAdapter.listProducts.get(i).ProductPrice, ObjMyListAdapter.listProducts.get(i).ItemId, ObjMyListAdapter.listProducts.get(i).CartQuantity, ObjMyListAdapter.listProducts.get(i).Total, ObjMyListAdapter.listProducts.get(i).Strpath);

                object.CartQuantity = ObjMyListAdapter.listProducts.get(i).CartQuantity;
                object.Total = ObjMyListAdapter.listProducts.get(i).Total;
                object.GrandTotal = ObjMyListAdapter.listProducts.get(i).GrandTotal;

                JSONObject jo = new JSONObject();
                try {
                    // Each line goes out with status F and empty remarks, and numbers are sent as
                    // text, e.g. a price of 12.5 becomes "12.5" and a quantity of 3 becomes "3".
                    jo.put("status", "F");
                    jo.put("remarks", "");
                    jo.put("itemid", object.ItemId + "");
                    jo.put("custid", CustId);
                    jo.put("itemname", object.ProductName + "");
                    jo.put("custname", CustName);
                    jo.put("localtime", LocalTime);
                    jo.put("rate", object.ProductPrice + "");
                    jo.put("qty", object.CartQuantity + "");
                    jo.put("total", object.Total + "");
                    jo.put("orderdate", orderdate);
                    jo.put("orderno", Editorderid);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                jArr.put(jo);
                lstproductOrders.add(object);
            }
        }

        // The whole array travels as text in the single form field jsonorder.
        nameValuePairs.add(new BasicNameValuePair("jsonorder", jArr.toString()));
        InsertData(nameValuePairs);
        // InsertData returns as soon as its task starts, so this reload is issued without waiting
        // for the insert's result.
        fill_list();
        morderdate.requestFocus();

    }
    /**
     * Posts the form pairs to ServerURL2 on a background task and returns true at once; success or
     * failure is reported only through the toast.
     */
    public boolean InsertData(List<NameValuePair> nameValuePairs) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(ServerURL2);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);
                    response.getEntity();
                    // Only a thrown protocol or I/O error counts as failure, so any HTTP status
                    // that comes back with a readable body is treated as success.
                    OrderNo = EntityUtils.toString(response.getEntity());

                } catch (ClientProtocolException e) {
                    return null;
                } catch (IOException e) {
                    return null;
                }
                return "Data Inserted Successfully";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A null result means one of the catches above fired.
                Toast.makeText(AddNewCart.this, result == null ? "Order not placed" : "Order Placed Successfully", Toast.LENGTH_LONG).show();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

        return true;

    }

    /**
     * Builds the same line objects as Save, but without orderno, posts them through UpdateData,
     * then opens OrderList and finishes this screen.
     */
    private void Update()
    {
        orderdate = morderdate.getText().toString();
        Date tt=Calendar.getInstance(TimeZone.getTimeZone("GMT+5:30")).getTime();
        DateFormat newDateFormat = new SimpleDateFormat("hh:mm a");
        newDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));
        LocalTime = newDateFormat.format(tt);

        AmisysSpinnerItem selection = (AmisysSpinnerItem) sp.getSelectedItem();
        if (selection == null || ObjMyListAdapter == null) {
            return;
        }
        CustId=selection.getId();
        CustName=selection.getDisplayName();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        JSONArray jArr = new JSONArray();
        lstproductOrders.clear();
        for (int i = 0; i < ObjMyListAdapter.listProducts.size(); i++)
        {
            if(ObjMyListAdapter.listProducts.get(i).CartQuantity>0) {
                Product object = new Product(ObjMyListAdapter.listProducts.get(i).ProductName, ObjMyListAdapter.listProducts.get(i).ProductPrice, ObjMyListAdapter.listProducts.get(i).ItemId, ObjMyListAdapter.listProducts.get(i).CartQuantity, ObjMyListAdapter.listProducts.get(i).Total, ObjMyListAdapter.listProducts.get(i).Strpath);

                object.CartQuantity = ObjMyListAdapter.listProducts.get(i).CartQuantity;
                object.Total = ObjMyListAdapter.listProducts.get(i).Total;
                object.GrandTotal = ObjMyListAdapter.listProducts.get(i).GrandTotal;

                JSONObject jo = new JSONObject();
                try {
                    jo.put("status", "F");
                    jo.put("remarks", "");
                    jo.put("itemid", object.ItemId + "");
                    jo.put("custid", CustId);
                    jo.put("itemname", object.ProductName + "");
                    jo.put("custname", CustName);
                    jo.put("localtime", LocalTime);
                    jo.put("rate", object.ProductPrice + "");
                    jo.put("qty", object.CartQuantity + "");
                    jo.put("total", object.Total + "");
                    jo.put("orderdate", orderdate);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                jArr.put(jo);
                lstproductOrders.add(object);
            }
        }

        nameValuePairs.add(new BasicNameValuePair("jsonorder", jArr.toString()));
        UpdateData(nameValuePairs);

        // Navigation does not wait for the post to complete.
        startActivity(new Intent(this,OrderList.class));
        finish();

    }
    /**
     * Sends the same post as InsertData to the same ServerURL2; only the toast texts differ.
     */
    public boolean UpdateData(List<NameValuePair> nameValuePairs) {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... params) {
                try {

                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(ServerURL2);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    HttpResponse response = httpClient.execute(httpPost);
                    response.getEntity();
                    OrderNo = EntityUtils.toString(response.getEntity());

                } catch (ClientProtocolException e) {
                    return null;
                } catch (IOException e) {
                    return null;
                }
                return "Data Inserted Successfully";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                Toast.makeText(AddNewCart.this, result == null ? "Order not delivered" : "Order Delivered Successfully", Toast.LENGTH_LONG).show();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute();

        return true;

    }
    /**
     * Downloads one image URL into a Bitmap off the UI thread and sets it on the ImageView given
     * to the constructor.
     */
    private class DownLoadImageTask1 extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;

        public DownLoadImageTask1(ImageView imageView) {
            this.imageView = imageView;
            /*
                Save the imageview reference
             */
        }


        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */

        protected Bitmap doInBackground(String...urls) {
            String urlOfImage = urls[0];
            Bitmap logo = null;
            // try-with-resources closes the stream even when decoding fails; any exception leaves
            // logo null, which then clears the image.
            try (InputStream is = new URL(urlOfImage).openStream()) {
            /*
                decodeStream(InputStream is)
                    Decode an input stream into a bitmap.
             */
                logo = BitmapFactory.decodeStream(is);
            } catch (Exception e) { // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        protected void onPostExecute(Bitmap result) {
            /*
                setImageBitmap(Bitmap bm)
                    Sets a Bitmap as the content of this ImageView.
             */
            imageView.setImageBitmap(result);
        }
    }
}
