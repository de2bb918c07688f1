/*
 * Looks up coordinates for an address in the background and passes them to onLocationFound.
 * onPreExecute shows a non-cancelable progress dialog. doInBackground uses the platform Geocoder
 * when present, and falls back to the Google geocoding web API when it is absent or throws
 * IOException. onPostExecute and onCancelled dismiss the dialog. A coordinate of -1 means none was
 * found, and a null result is reported as 0,0.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import belvevan.blogspot.com.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GeocodeTask extends AsyncTask {
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * class to contain geo code lookup result data
     */
    final class GeoResult {
        /**
         * -1 marks a coordinate not found and reaches onLocationFound unchanged.
         */
        double latitude = -1;
        double longitude = -1;
        String address = "";
    }

    public GeocodeTask(Context context) {
        super();

        this.context = context;
    }

    /**
     * Reads only the first web result; an empty address, no network, an empty response, a status
     * other than OK, a missing field or a parse error leaves the defaults of -1, -1 and an empty
     * address.
     */
    private GeoResult geocodeWeb(final String address) {
        GeoResult georesult = new GeoResult();

        boolean isGoodToGo = !StringUtils2.isEmpty(address);
        if (isGoodToGo)
            isGoodToGo = StringUtils2.isNetworkAvailable(context, true);

        if (isGoodToGo) {
            try {
                StringBuilder request = new StringBuilder();
                // The trimmed address is URL-encoded as UTF-8 so spaces and commas survive in the
                // query.
                request.append("https://maps.googleapis.com/maps/api/geocode/json?").append("sensor=false").append("&").append("address=").append(URLEncoder.encode(address.trim(), "UTF-8"));
                String response = HttpUtils.fetch(request.toString());
                if (!StringUtils2.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status", "");
                    if (StringUtils2.equalsString(status, "OK")) {
                        JSONArray results = jsonObject.optJSONArray("results");
                        if (results != null && results.length() > 0) {
                            JSONObject firstResult = results.optJSONObject(0);
                            if (firstResult != null) {
                                // The address is set before the coordinates are checked, so it can
                                // be filled in even when the coordinates stay -1.
                                georesult.address = firstResult.optString("formatted_address", address);
                                if (firstResult.optJSONObject("geometry") != null) {
                                    JSONObject geo = firstResult.optJSONObject("geometry");
                                    if (geo.optJSONObject("location") != null) {
                                        JSONObject loc = geo.optJSONObject("location");
                                        // sanity check: both coordinates must be present
                                        boolean sane = loc.optDouble("lat", -1) != -1;
                                        // Because -1 is the absent marker, a coordinate equal to
                                        // -1 is treated as missing too.
                                        if (sane) {
                                            sane = loc.optDouble("lng", -1) != -1;
                                        }
                                        if (sane) {
                                            georesult.latitude = loc.optDouble("lat", -1);    // latitude
                                            georesult.longitude = loc.optDouble("lng", -1);    // longitude
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Encoding and JSON failures return whatever the result holds so far instead of
                // throwing.
                ;
            } catch (JSONException e) {
                ;
            }
        }

        return georesult;
    }

    /**
     * Only params[0] is read; an empty address cancels the task and yields null, otherwise the
     * result starts as the input address with -1 coordinates.
     */
    private GeoResult geocode(String... params) {
        GeoResult georesult = new GeoResult();

        String address = params[0];

        if (StringUtils2.isEmpty(address)) {
            this.cancel(true);

            return null;
        }
        georesult.address = address;
        georesult.latitude = -1;
        georesult.longitude = -1;

        if (Geocoder.isPresent()) {
            Geocoder coder = new Geocoder(context, Locale.getDefault());

            List<Address> geocoded = null;
            try {
                // Asks for at most two matches, of which only the first is used.
                geocoded = coder.getFromLocationName(address, 2);
            } catch (IOException ex) {
                // An IOException from the platform lookup falls back to the web lookup.
                return geocodeWeb(address);
            }

            // With no match the input address and -1 coordinates are returned; the web lookup is
            // not tried.
            if (geocoded != null && geocoded.size() > 0) {
                Address result = geocoded.get(0);

                double lat = result.getLatitude();
                double lon = result.getLongitude();
                // The street line is used when the result has at least one line (max index 0 or
                // more). Missing parts print as "null", so foundAddress is never empty.
                String foundAddress = String.format("%s, %s, %s",
                        ((result.getMaxAddressLineIndex() >= 0) ? result.getAddressLine(0) : ""), result.getLocality(),
                        result.getCountryName());

                georesult.latitude = lat;
                georesult.longitude = lon;
                georesult.address = StringUtils2.isEmpty(foundAddress) ? georesult.address : foundAddress;
            }

            return georesult;
        }

        return geocodeWeb(address);
    }

    /**
     * Any RuntimeException from dismissing is swallowed so the callback that called this still
     * completes.
     */
    private void dismissDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (RuntimeException ex) {
            ;  // no-op
        }
    }

    /**
     * Receives the found coordinates, -1 each when nothing was found, or 0,0 when the background
     * step returned null.
     */
    public abstract void onLocationFound(double latitude, double longitude);

    @Override
    protected Object doInBackground(Object[] params) {
        // The arguments must arrive as a String array whose first element is the address.
        return geocode((String[]) params);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        dismissDialog();
    }

    @Override
    protected void onPostExecute(Object o) {
        GeoResult georesult = (GeoResult) o;

        super.onPostExecute(georesult);

        // A cancelled task reports no location, but the dialog is still dismissed.
        if (!isCancelled()) {
            if (georesult != null) {
                onLocationFound(georesult.latitude, georesult.longitude);
            } else {
                onLocationFound(0.0, 0.0);
            }
        }

        dismissDialog();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.indeterminate_progress_bar_load_msg));
        // Not cancelable, so only onPostExecute or onCancelled removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
