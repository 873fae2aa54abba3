/*
 * Holds figures for one group within a pact round: identifiers, money amounts, a user total,
 * income and a task intro. It exposes them through plain getters and setters with no validation.
 */
package com.ralneria.zz.events.contractactivity.entity;

public class ContractGroupStatis {

    private int pactId;
    /**
     * roundId is a String here, while ContractIsJoin stores it as an int, so comparing the two
     * needs a conversion.
     */
    private String roundId;
    private int groupId;
    /**
     * The money, total and income figures are kept as unparsed strings.
     */
    private String money;
    private String moneyTotal;
    private int userTotal;
    private String inCome;
    private String taskIntro;

    public int getPactId() {
        return pactId;
    }

    public void setPactId(int pactId) {
        this.pactId = pactId;
    }

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoneyTotal() {
        return moneyTotal;
    }

    public void setMoneyTotal(String moneyTotal) {
        this.moneyTotal = moneyTotal;
    }

    public int getUserTotal() {
        return userTotal;
    }

    public void setUserTotal(int userTotal) {
        this.userTotal = userTotal;
    }

    public String getInCome() {
        return inCome;
    }

    public void setInCome(String inCome) {
        this.inCome = inCome;
    }

    public String getTaskIntro() {
        return taskIntro;
    }

    public void setTaskIntro(String taskIntro) {
        this.taskIntro = taskIntro;
    }
}
