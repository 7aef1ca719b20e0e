package cn.bratania.sports.plank.model;

/**
 * The "message" of a config reply (ResultConfig); nothing reads its content.
 */
public class ConfigInfo {
}
