/*
 * Gson data holder for one listed app, with a name, an icon, an app link and a description, each
 * read from the JSON key of the same name. It has getters only; a field whose key is absent stays
 * null.
 */
package applock.secretapplock.hideapp.galleryvault.galleryhide.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppEntry {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("icon")
    private String icon;
    @Expose
    @SerializedName("applink")
    private String applink;
    @Expose
    @SerializedName("description")
    private String description;

    public String getDescription(){
        return description;
    }

    public String getName(){
        return name;
    }

    public String getIcon(){
        return icon;
    }

    public String getApplink(){
        return applink;
    }

}
