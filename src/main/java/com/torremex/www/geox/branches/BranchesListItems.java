package com.torremex.www.geox.branches;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a brand's branches. The same JSON shape is cached by Branches and read back with
 * GlobalConstants.gson, so a key renamed here also breaks the cached copy.
 */
public class BranchesListItems {

    /**
     * Null when the key is missing; Branches appends later pages to this same list.
     */
    @SerializedName("BranchModel")
    @Expose
    private List<BranchModel> branchModel = null;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<BranchModel> getBranchModel() {
        return branchModel;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One branch row: the name is shown as text and the id is passed on to BranchDetails.
     */
    public class BranchModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("ImageUrl")
        @Expose
        private String imageUrl;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
