/*
 * Holds a check-in branch list: id-name pairs in the inner BranchModel class plus a success flag,
 * an untyped Errors payload and a result count.
 */
package com.torremex.www.geox.items;

import java.util.ArrayList;
import java.util.List;

public class CheckInBranchItems {




    /**
     * Starts as an empty list, not null.
     */
    private List<BranchModel> BranchModel =  new ArrayList<>();
    /**
     * These primitives default to false and 0, so an unset flag reads as failure and an unset
     * count as zero, with no way to tell them from real values.
     */
    private boolean isSucceeded;
    private Object errors;
    private int TotalNumberofResult;

    public List<CheckInBranchItems.BranchModel> getBranchModel() {
        return BranchModel;
    }

    public void setBranchModel(List<CheckInBranchItems.BranchModel> BranchModel) {
        this.BranchModel = BranchModel;
    }

    public boolean getIsSucceeded() {
        return isSucceeded;
    }

    public void setIsSucceeded(boolean isSucceeded) {
        this.isSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return errors;
    }

    public void setErrors(Object errors) {
        this.errors = errors;
    }

    public int getTotalNumberofResult() {
        return TotalNumberofResult;
    }

    public void setTotalNumberofResult(int totalNumberofResult) {
        this.TotalNumberofResult = totalNumberofResult;
    }

    public class BranchModel {

        /**
         * Primitive int, so an unset id reads 0.
         */
        private int Id;
        private String Name;

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            this.Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }
    }
}
