package com.torremex.www.geox.items;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of categories or sub-categories. Later pages are appended to the first page's list,
 * and PagerActivity keeps fetching until that list reaches TotalNumberofResult.
 */
public class CategoriesItems {

    @SerializedName("CategoryModel")
    @Expose
    private List<CategoryModel> categoryModel = null;
    /**
     * Boxed, and unboxed by PagerActivity in a size comparison, so the server must send it.
     */
    @SerializedName("TotalNumberofResult")
    @Expose
    private Integer totalNumberofResult;
    @SerializedName("IsSucceeded")
    @Expose
    private Boolean isSucceeded;
    @SerializedName("Errors")
    @Expose
    private Object errors;

    public List<CategoryModel> getCategoryModel() {
        return categoryModel;
    }

    public Integer getTotalNumberofResult() {
        return totalNumberofResult;
    }

    public Boolean getIsSucceeded() {
        return isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    /**
     * One category. HasSubCategory picks a sub-category page over a product list, and
     * IsMostPopular makes the product list ask for the brand's most popular items.
     */
    public class CategoryModel {

        @SerializedName("Id")
        @Expose
        private Integer id;
        @SerializedName("Name")
        @Expose
        private String name;
        @SerializedName("BackgroundImageUrl")
        @Expose
        private String backgroundImageUrl;
        @SerializedName("HasSubCategory")
        @Expose
        private Boolean hasSubCategory;
        @SerializedName("IsMostPopular")
        @Expose
        private Boolean isMostPopular;

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getBackgroundImageUrl() {
            return backgroundImageUrl;
        }

        public Boolean getHasSubCategory() {
            return hasSubCategory;
        }

        public Boolean getIsMostPopular() {
            return isMostPopular;
        }
    }
}
