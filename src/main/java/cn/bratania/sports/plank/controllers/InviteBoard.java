/*
 * Declares a controller class with no fields or methods.
 */
package cn.bratania.sports.plank.controllers;

public class InviteBoard {

}
