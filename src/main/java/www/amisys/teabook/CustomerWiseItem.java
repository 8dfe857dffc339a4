/*
 * Lets the user pick a customer and set per-item rates for them. onCreate fills the spinner from
 * read_customer.php through getJSON_s and loadIntoSpinner. Picking a customer fetches that
 * customer's items with getJSON, and loadIntoListView shows each item with its standard rate, an
 * editable customer rate and a check box. The Save menu action reads every row, packs the rows
 * whose rate is above zero into a JSON array and posts it with InsertData, then reloads the list
 * for the same customer. CustId holds the selected customer and is shared by the selection handler
 * and Save.
 */
package www.amisys.teabook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerWiseItem extends AppCompatActivity
{
    /**
     * Scratch values for the row Save is reading; after the loop they hold the last row's data.
     */
    Boolean blnFlag;
    /**
     * ServerURL is the item list URL for the current customer, ServerURL1 the customer list, and
     * ServerURL2 the save URL that Save builds and InsertData's task reads.
     */
    String ItemId,ItemName,Rate,EditItemId,CustId="",CustName, signid="",
            ServerURL = "",ServerURL1="",ServerURL2="";
    /**
     * Spinner entries appended by loadIntoSpinner, in the order the server returns them.
     */
    List<AmisysSpinnerItem> AmisysList = new ArrayList<AmisysSpinnerItem>();
    Spinner sp;
    ListView lstcustratelist;
    ArrayList<String> listviewIdArray = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_wise_item);
        signid=SignIn.SignId;

        ServerURL1 = CMS_Global.url + "read_customer.php?signid=" + signid;
        sp = (Spinner) findViewById(R.id.spinner_customer);

        sp.setEnabled(true);
        sp.setPrompt("Select a Customer");
        // Starts the customer download; the spinner stays empty until the reply is parsed.
        Fill_customer();

        EditItemId = "";
        lstcustratelist=(ListView)findViewById(R.id.lstcustratelist);

        // Each selection rebuilds the item URL with the chosen id and reloads the list. Spinner
        // also reports its first entry once the adapter is set, so the first customer's items load
        // without a tap.
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //here "position" gives the position of the selected item
                AmisysSpinnerItem selectedItem = (AmisysSpinnerItem) sp.getSelectedItem();
                CustId=selectedItem.getId();
                ServerURL = CMS_Global.url + "read_customerwise_item.php?signid=" + signid+"&custid="+CustId;
                getJSON(ServerURL);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
    public void Fill_customer()
    {
        getJSON_s(ServerURL1);
    }
    private void getJSON_s(String urlWebService) {
        //As fetching the json string is a network operation
        //And we cannot perform a network operation in main thread
        //so we need an asynctask to do the operation
        class GetJSON_s extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // null means the download failed; the spinner is then left empty.
                if (s==null)
                { return; }
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();
                //calling the method loadIntoSpinner to show the json string in the spinner
                try {
                    loadIntoSpinner(s);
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
        GetJSON_s getJSON = new GetJSON_s();
        getJSON.execute();
    }
    /**
     * Each object needs cm_custname and cm_custid. A missing key throws before setAdapter, so the
     * entries read so far stay in AmisysList but the spinner shows none.
     */
    private void loadIntoSpinner(String json) throws JSONException {
        JSONArray ja = new JSONArray(json);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = ja.getJSONObject(i);
            AmisysSpinnerItem AmisysItem =new AmisysSpinnerItem(jo.getString("cm_custname"),jo.getString("cm_custid"),"","");
            AmisysList.add(AmisysItem);
        }
        ArrayAdapter<AmisysSpinnerItem> spinAdapter =
                new ArrayAdapter<AmisysSpinnerItem>(this,android.R.layout.simple_spinner_item,AmisysList);
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(spinAdapter);
    }

    private void getJSON(String urlWebService) {
        //As fetching the json string is a network operation
        //And we cannot perform a network operation in main thread
        //so we need an asynctask to do the operation
        class GetJSON extends AsyncTask<Void, Void, String>
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // On a failed fetch the list keeps showing the previous customer's items.
                if (s==null)
                { return; }
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).toString();

                try
                {
                    loadIntoListView(s);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            protected String doInBackground(Void... voids)
            {
                try
                {
                    URL url = new URL(urlWebService);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    StringBuilder sb = new StringBuilder();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String json;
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
     * Builds one map per item for SimpleAdapter, where from[k] binds to to[k]: im_itemname to
     * txtname, im_srate to txtrate, CRate into the editable txtamount1, and a Boolean from CFlag
     * to the check box.
     */
    private void loadIntoListView(String json) throws JSONException
    {
        JSONArray ja = new JSONArray(json);
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++)
        {
            JSONObject jo = ja.getJSONObject(i);

            listviewIdArray.add(jo.getString("im_itemid"));
            HashMap<String,Object> map=new HashMap<String,Object>();
            map.put("txt",""+jo.getString("im_itemname"));
            map.put("value",""+jo.getString("im_srate"));
            map.put("id",""+jo.getString("im_itemid"));
            map.put("crate",""+jo.getString("CRate"));
            // Only the exact string 1 checks the box; 0, empty or any other value leaves it clear.
            // SimpleAdapter applies a Boolean to a checkable view with setChecked.
            map.put("cflag","1".equals(jo.getString("CFlag")));
            list.add(map);
        }

        String[] from = {"txt","value","id","crate","cflag"};
        int[] to = {R.id.txtname,R.id.txtrate,R.id.txtid,R.id.txtamount1,R.id.chkflag};

        // Each row keeps its own view, so rates typed in a row that scrolls away stay there for Save.
        final View[] rows = new View[list.size()];
        // The rows array is sized once per load; each reload builds a new adapter with a new
        // array.
        SimpleAdapter adapter=new SimpleAdapter(this.getBaseContext(),list,
                R.layout.listview_layout_edittext,from,to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Ignores convertView and inflates each position once, so a row's EditText and
                // CheckBox keep the user's edits; this costs one live view per item.
                if (rows[position] == null) {
                    rows[position] = super.getView(position, null, parent);
                }
                return rows[position];
            }
        };
        lstcustratelist.setAdapter(adapter);

    }

    /**
     * Does nothing until a customer is selected.
     */
    private void Save()
    {

        AmisysSpinnerItem selectedItem = (AmisysSpinnerItem) sp.getSelectedItem();
        if (selectedItem == null)
        { return; }
        CustId=selectedItem.getId();
        CustName=selectedItem.getDisplayName();
        // signid and custid travel in the query string; the rows go in the form body under
        // jsoncir.
        ServerURL2 = CMS_Global.url+"insert_customerwiserate.php?signid="+signid+"&custid="+CustId;


        int i                   = lstcustratelist.getCount();
        JSONArray jsonArray     = new JSONArray();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        for(int j=0;j<i;j++)
        {
            // Through the adapter's row cache this returns the same view that was shown, so typed
            // rates and check changes are read; a freshly inflated view would only carry the
            // loaded values.
            View ll = lstcustratelist.getAdapter().getView(j, null, lstcustratelist);
            CheckBox chk   = (CheckBox) ll.findViewById(R.id.chkflag);
            blnFlag=chk.isChecked();
            TextView myItemId     = (TextView)ll.findViewById(R.id.txtid);
            ItemId=myItemId.getText().toString();
            TextView myName     = (TextView)ll.findViewById(R.id.txtname);
            ItemName=myName.getText().toString();
            EditText myAmount1    = (EditText)ll.findViewById(R.id.txtamount1);
            Rate = myAmount1.getText().toString();

            // An empty or unreadable rate counts as 0, so its row is left out like a zero rate.
            double value = 0;
            try { value = Double.parseDouble(Rate); } catch (NumberFormatException e) { }
            // For example, 12.5 is sent, while 0, -3, blank or non-numeric text are skipped, so
            // clearing a rate drops that item from the posted array.
            if( value > 0.00)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("itemid",ItemId);
                    jsonObject.put("custid",CustId);
                    jsonObject.put("custname",CustName);
                    jsonObject.put("itemname",ItemName);
                    jsonObject.put("rate",Rate);
                    // flag is posted as a JSON boolean, true or false, taken from the check box
                    // state.
                    jsonObject.put("flag",blnFlag);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                jsonArray.put(jsonObject);
            }
        }
        // When no row qualifies, an empty array [] is still posted.
        nameValuePairs.add(new BasicNameValuePair("jsoncir", jsonArray.toString()));
        InsertData(nameValuePairs);
        ServerURL = CMS_Global.url + "read_customerwise_item.php?signid=" + signid + "&custid=" + CustId;
        // With AsyncTask's default serial executor, this reload starts only after the post task
        // finishes, so it sees the saved rates if the server stored them.
        getJSON(ServerURL);
    }

    /**
     * Posts the given pairs to ServerURL2 and returns true at once. The reply body is not read, so
     * a success toast means only that the request completed without a protocol or I/O error.
     */
    public boolean InsertData(final List<NameValuePair> nameValuePairs)
    {

        class SendPostReqAsyncTask extends AsyncTask<String, Void, String>
        {

            @Override
            protected String doInBackground(String... params)
            {
                try{
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(ServerURL2);
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    httpClient.execute(httpPost).getEntity();

                }
                catch (ClientProtocolException e) {
                    return null;
                } catch (IOException e) {
                    return null;
                }
                return "Data Inserted Successfully";
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);
                Toast.makeText(CustomerWiseItem.this, result == null ? "Record not saved" : "Record Save Successfully",
                        Toast.LENGTH_LONG).show();
            }
        }
        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(ItemName,Rate);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {

            // Save runs only from the save item of the menu inflated in onCreateOptionsMenu.
            Save();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
