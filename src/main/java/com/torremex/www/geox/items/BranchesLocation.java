/*
 * Holds a branch lookup response: the outer object carries a success flag, an untyped Errors
 * payload and one Branches group. Branches splits results into a list of within-range branches, a
 * single out-of-range branch and a list of all branches. The three branch classes share the same
 * four fields, Id, Name, TableNumber and TablePrefix, but are separate types, so a value of one
 * cannot be assigned to another without copying. Nothing here decides which branch falls in which
 * group; the classes only store what they are given.
 */
package com.torremex.www.geox.items;

import java.util.ArrayList;
import java.util.List;

public class BranchesLocation {




    private Boolean IsSucceeded;
    private Object Errors;
    /**
     * The field has the same name as its type and starts null, so check getBranches before reading
     * any of its lists.
     */
    private Branches Branches;




    public Branches getBranches() {
        return Branches;
    }

    public void setBranches(Branches branches) {
        Branches = branches;
    }

    public Boolean getIsSucceeded() {
        return IsSucceeded;
    }

    public void setIsSucceeded(Boolean isSucceeded) {
        this.IsSucceeded = isSucceeded;
    }

    public Object getErrors() {
        return Errors;
    }

    public void setErrors(Object errors) {
        this.Errors = errors;
    }


    /**
     * Non-static inner class; in Java code it needs an enclosing BranchesLocation, as location.new
     * Branches(), and setBranches must still be called to attach it.
     */
    public class Branches {

        /**
         * Both lists start empty and are never null unless a setter passes null; the getters hand
         * back these same list objects.
         */
        private List<WithinTheRangeBranch> WithinTheRangeBranches = new ArrayList<>();
        /**
         * A single object rather than a list, and it starts null, so "no out-of-range branch"
         * shows up as null, not as an empty collection.
         */
        private OutSideTheRangeBranch OutSideTheRangeBranch;
        private List<AllBranches> AllBranches = new ArrayList<>();

        public List<BranchesLocation.AllBranches> getAllBranches() {
            return AllBranches;
        }

        public void setAllBranches(List<BranchesLocation.AllBranches> allBranches) {
            AllBranches = allBranches;
        }

        public List<WithinTheRangeBranch> getWithinTheRangeBranches() {
            return WithinTheRangeBranches;
        }

        public void setWithinTheRangeBranches(List<WithinTheRangeBranch> withinTheRangeBranches) {
            WithinTheRangeBranches = withinTheRangeBranches;
        }

        public OutSideTheRangeBranch getOutSideTheRangeBranch() {
            return OutSideTheRangeBranch;
        }

        public void setOutSideTheRangeBranch(OutSideTheRangeBranch outSideTheRangeBranch) {
            OutSideTheRangeBranch = outSideTheRangeBranch;
        }
    }




    /**
     * Same fields as WithinTheRangeBranch and AllBranches; a change to one of these three classes
     * does not carry over to the others.
     */
    public class OutSideTheRangeBranch {


        private Integer Id;
        private String Name;
        /**
         * Integer wrapper, so null when unset; unboxing it to int without a check throws
         * NullPointerException.
         */
        private Integer TableNumber;

        private String TablePrefix;

        public Integer getTableNumber() {
            return TableNumber;
        }

        public void setTableNumber(Integer tableNumber) {
            TableNumber = tableNumber;
        }

        public String getTablePrefix() {
            return TablePrefix;
        }

        public void setTablePrefix(String tablePrefix) {
            TablePrefix = tablePrefix;
        }

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            this.Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }
    }

    public class WithinTheRangeBranch {


        private Integer Id;
        private String Name;
        private Integer TableNumber;

        private String TablePrefix;

        public Integer getTableNumber() {
            return TableNumber;
        }

        public void setTableNumber(Integer tableNumber) {
            TableNumber = tableNumber;
        }

        public String getTablePrefix() {
            return TablePrefix;
        }

        public void setTablePrefix(String tablePrefix) {
            TablePrefix = tablePrefix;
        }

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
            this.Id = id;
        }

        public String getName() {
            return Name;
        }

        public void setName(String name) {
            this.Name = name;
        }
    }


    public class AllBranches {


        private Integer Id;
        private String Name;
        private Integer TableNumber;

        private String TablePrefix;

        public Integer getTableNumber() {
            return TableNumber;
        }

        public void setTableNumber(Integer tableNumber) {
            TableNumber = tableNumber;
        }

        public String getTablePrefix() {
            return TablePrefix;
        }

        public void setTablePrefix(String tablePrefix) {
            TablePrefix = tablePrefix;
        }

        public Integer getId() {
            return Id;
        }

        public void setId(Integer id) {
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
