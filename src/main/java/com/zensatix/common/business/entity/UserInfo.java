/*
 * Holds one user's account and profile values as public fields with matching getters and setters,
 * and is a BaseInfo subclass tagged with @DbTable for the tb_user table. The setters only assign
 * and never check or convert. age is kept beside birth rather than computed from it. toString
 * prints a subset of the fields for logging.
 */
package com.zensatix.common.business.entity;

import com.zensatix.common.BaseInfo;
import com.zensatix.utilslibrary.db.annotion.DbTable;

/**
 * The signed-in user's account and profile, one row per userId in tb_user. gender 0 is male,
 * 1 female; height in cm, weight in kg, birth as yyyy-MM-dd.
 */
@DbTable("tb_user")
public class UserInfo extends BaseInfo {

    /**
     * The class comment says there is one row per userId, but nothing here rejects a null or
     * duplicate id.
     */
    public String userId;
    public String userName; // 昵称
    public String number; // 手机号
    public String icon; // 头像地址
    public String sign; // 个性签名
    public int gender;
    public String birth;
    /**
     * age is set on its own. No setter updates age from birth or birth from age, so callers must
     * keep the two in step.
     */
    public int age;
    public int height;
    public double weight;
    public int goalStep; // 目标步数
    /**
     * goalWeight is a whole number while weight keeps decimals, so comparing the two mixes int and
     * double.
     */
    public int goalWeight; // 目标体重
    /**
     * calculating has a setter but no getter, so readers use the public field directly.
     */
    public String calculating;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getGoalStep() {
        return goalStep;
    }

    public void setGoalStep(int goalStep) {
        this.goalStep = goalStep;
    }

    public int getGoalWeight() {
        return goalWeight;
    }

    public void setGoalWeight(int goalWeight) {
        this.goalWeight = goalWeight;
    }

    public void setCalculating(String calculating) {
        this.calculating = calculating;
    }

    @Override
    public String toString() {
        // Prints userId, name, gender, birth, height, weight and both goals, then BaseInfo's own
        // string. number, icon, sign, age and calculating are not printed.
        return "UserInfo{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", birth='" + birth + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", goalStep=" + goalStep +
                ", goalWeight=" + goalWeight +
                "} " + super.toString();
    }
}
