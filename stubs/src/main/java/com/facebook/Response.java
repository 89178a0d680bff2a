// Stand-in for the Facebook SDK 3 com.facebook.Response: the answer to a Graph API Request.
package com.facebook;

public class Response {
}
