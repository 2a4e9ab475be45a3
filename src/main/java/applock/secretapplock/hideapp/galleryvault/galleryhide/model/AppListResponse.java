/*
 * Gson wrapper for an app-list reply: an integer status plus the AppEntry items under the "data"
 * key.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AppListResponse {
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("data")
    private List<AppEntry> data = new ArrayList<AppEntry>();

    public List<AppEntry> getData() {
        return data;
    }

    public Integer getStatus(){
        return status;
    }
}
