/*
 * Summarizes the user's team: counts of users, teams and merchants, an overall count, and two
 * nested bonus objects that each hold a single price. The nested classes are static, so they can
 * be built without a Team instance, and a new Team starts with both bonus references null.
 */
package com.teldaren.integralmall.entity;

/**
 * 我的团队
 */
public class Team {

    private int userCount;
    private int teams;
    private int businessCount;
    private int count;
    /**
     * Nothing here creates the nested objects, so callers must check for null before calling
     * getBusinessProfitBonus().getPrice() or getUserExpenseBonus().getPrice().
     */
    private BusinessProfitBonusBean businessProfitBonus;
    private UserExpenseBonusBean userExpenseBonus;

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getTeams() {
        return teams;
    }

    public void setTeams(int teams) {
        this.teams = teams;
    }

    public int getBusinessCount() {
        return businessCount;
    }

    public void setBusinessCount(int businessCount) {
        this.businessCount = businessCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BusinessProfitBonusBean getBusinessProfitBonus() {
        return businessProfitBonus;
    }

    public void setBusinessProfitBonus(BusinessProfitBonusBean businessProfitBonus) {
        this.businessProfitBonus = businessProfitBonus;
    }

    public UserExpenseBonusBean getUserExpenseBonus() {
        return userExpenseBonus;
    }

    public void setUserExpenseBonus(UserExpenseBonusBean userExpenseBonus) {
        this.userExpenseBonus = userExpenseBonus;
    }

    /**
     * BusinessProfitBonusBean and UserExpenseBonusBean have the same shape, one double price, but
     * they are separate types, so one cannot be used where the other is expected.
     */
    public static class BusinessProfitBonusBean {

        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }

    public static class UserExpenseBonusBean {

        private double price;

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
