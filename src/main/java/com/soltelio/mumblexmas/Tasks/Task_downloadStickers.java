/*
 * Downloads a list of sticker URLs in the background, saving each one through C_F.downloadAndSave,
 * and broadcasts the resulting Sticker list locally under ACTION_DOWNLOADED with the extra
 * "stickers". doInBackground builds the list, and onPostExecute reads it on the main thread.
 */
package com.soltelio.mumblexmas.Tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.soltelio.mumblexmas.CC.C_F;
import com.soltelio.mumblexmas.Data.Sticker;

import java.util.ArrayList;

public class Task_downloadStickers extends AsyncTask<Void, Void, Void> {

    public static final String ACTION_DOWNLOADED = "mumble.nooko_stickers.ACTION_DOWNLOADED";

    private Context context;
    private ArrayList<String> s_stickers;

    private ArrayList<Sticker> stickers;

    public Task_downloadStickers(Context context, ArrayList<String> s_stickers) {
        this.context = context;
        this.s_stickers = s_stickers;
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        stickers = new ArrayList<>();

        for(int i = 0; i < s_stickers.size(); i++) {
            String url = s_stickers.get(i);

            // The saved name drops every '/' and '-', so for example "a/b-c.png" becomes
            // "abc.png".
            String uniqueName = url.replaceAll("/", "").replaceAll("-", "");

            String uriString = C_F.downloadAndSave(context, url, uniqueName);

            // One failed download discards the whole list, so receivers get a null "stickers"
            // extra rather than a partial one; an empty input list gives an empty list.
            if(uriString == null) {
                stickers = null;
                break;
            }
            else {
                stickers.add( new Sticker(uniqueName, url, uriString) );
            }

        }


        return null;
    }

    @Override
    protected void onPostExecute(Void postResult){

        if(context != null) {
            Intent i = new Intent(ACTION_DOWNLOADED);
            i.putExtra("stickers", stickers);

            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }

    }

}
