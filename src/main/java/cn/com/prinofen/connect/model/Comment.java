/*
 * Models a feed comment parsed from JSON, either singly or as an array via parseList. parse reads
 * id, feed and user fields, decodes HTML entities in the user name and content, parses the publish
 * time, and derives a keyword highlight from the decoded content. The summary and link texts are
 * both built from that highlight. The user portrait serves as the thumbnail and as the settable
 * resource.
 */
package cn.com.prinofen.connect.model;

import android.os.Parcel;
import android.text.SpannableStringBuilder;

import com.google.gson.stream.JsonReader;
import cn.com.prinofen.connect.error.PrinofenException;
import cn.com.prinofen.connect.parse.Parsable;
import cn.com.prinofen.connect.util.CommonUtils;
import cn.com.prinofen.connect.util.HtmlDecoder;
import cn.com.prinofen.connect.util.SpanHelper;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 评论模型
 */
public class Comment extends FeedContent implements Parsable, ResourceHolder, Typed {

	public Comment() {
    	
    }
	
	/**
	 * Private, so outside this class JSON-built instances come from parseList.
	 */
	private Comment(JsonReader parser) throws PrinofenException {
		parse(parser);
	}

    @Override
    final public ConnectResource getThumbnail() {
        return userPortrait;
    }

	/**
	 * 从JSON中解析出列表
	 */
	public static List parseList(JsonReader parser) throws PrinofenException {
		// An empty array yields an empty list; the first malformed element aborts the whole list
		// with a PrinofenException.
		List list = new ArrayList();
		try {
			parser.beginArray();

			while (parser.hasNext()) {
				list.add(new Comment(parser));
			}

			parser.endArray();
		} catch(SocketException e) {
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
			// IOException and IllegalStateException both map to PARSE_ERROR, so callers only
			// handle PrinofenException.
			throw new PrinofenException(PrinofenException.PARSE_ERROR,e.getMessage(),"Comment");
		} catch (IllegalStateException e) {
            // 解析错误
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(),"Comment");
        }
		return list;
	}
	/**
	 * 解析JSON数据
	 * @param parser JSON解析器
	 */
	@Override
	public final void parse(JsonReader parser) throws PrinofenException {
		try {
			parser.beginObject();
	        while(parser.hasNext())
	        {
	            String name = parser.nextName();
	            //评论ID
	            if(name.equals("commentId")){
	            	// commentId is numeric, while feedId and userId are read as strings.
	            	commentId = parser.nextLong();
	            }else if(name.equals("feedId")){//FeedID
	            	feedId = parser.nextString();
	            }else if(name.equals("userId")){//用户ID
	            	userId = parser.nextString();
	            }else if(name.equals("userName")){//用户昵称
	            	userName = HtmlDecoder.decode(parser.nextString());
	            }else if(name.equals("userPortrait")){//用户头像
	            	// Built with the one-argument constructor, so the portrait is cached as an
	            	// image type rather than an icon, unlike Author.
	            	userPortrait = new ConnectResource(parser.nextString());
	            }else if(name.equals("publishTime")){//发布时间
	            	// The accepted publish time format is whatever CommonUtils.parseDate handles.
	            	publishTime = CommonUtils.parseDate(parser.nextString());
	            }else if(name.equals("content")){//评论内容
	            	content = HtmlDecoder.decode(parser.nextString());
	            	//解析关键字高亮
	            	highlight = SpanHelper.parseHighlightContent(content);
	            }else if(name.equals("Error")){
	            	ErrorResponse error = new ErrorResponse(parser);
	        		// An "Error" member stops parsing and rethrows its code and description with
	        		// "Comment" as the detail.
	        		throw new PrinofenException(error.getErrorCode(), error.getErrorDesc(), "Comment");
	        	} else {
	                parser.skipValue();
	            }
	        }
	        parser.endObject();
		} catch(SocketException e) {
			throw new PrinofenException(PrinofenException.SOCKETTIMEOUT_EXCEPTION, e.getMessage(), "操作失败，请重试");
		} catch (IOException e) {
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(),"Comment");
        } catch (IllegalStateException e) {
        	// Only the IllegalStateException path prints a stack trace before converting to
        	// PARSE_ERROR.
        	e.printStackTrace();
        	// 解析错误
            throw new PrinofenException(PrinofenException.PARSE_ERROR, e.getMessage(),"Comment");
        }
	}


    @Override
    public final void setResource(ConnectResource res) {
        // Replacing the resource also changes what getThumbnail and getUserPortrait return, since
        // all three share userPortrait.
        userPortrait = res;
    }
	
	/**
	 * 设置Feed的关联评论
	 * @param comment 关联评论
	 */
	public final void setFeedComment(FeedComment comment)
	{
		feedComment = comment;
	}
	
    @Override
    public final String getTypeName() {
        return "Comment";
    }
    
    /**
     * 摘要信息，需要加亮显示
     */
    @Override
    public final SpannableStringBuilder getSummaryText() {
    	return SpanHelper.buildHighlightSpannable(highlight);
    }

	/**
     * 链接信息，需要加亮显示
     */
    @Override
    public final SpannableStringBuilder getLinkText() {
    	// Uses the same highlight data as getSummaryText but builds it through the link-specific
    	// helper.
    	return SpanHelper.buildLinkSpannable(highlight);
    }
    

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public final ConnectResource getResource() {
        return userPortrait;
    }

    public final long getCommentId() {
        return commentId;
    }

    public final Date getPublishTime() {
        return publishTime;
    }


    public final String getFeedId() {
        return feedId;
    }


    public final String getUserId() {
        return userId;
    }


    public final String getUserName() {
        return userName;
    }


    public final ConnectResource getUserPortrait() {
        return userPortrait;
    }


    public final FeedComment getFeedComment() {
        return feedComment;
    }
	
	/**
	 * 评论ID
	 */
	private long commentId;
	/**
	 * Feed UID
	 */
	private String feedId;
	/**
	 * ID
	 */
	private String userId;
	/**
	 * 用户昵称
	 */
	private String userName;
	/**
	 * 用户头像
	 */	
	private ConnectResource userPortrait;
	/**
	 * 评论内容
	 */
	private String content;
	/**
	 * 发布时间
	 */
	private Date publishTime;
	/**
	 * 关联的评论
	 */
	private FeedComment feedComment;
	/**
	 * 关键字高亮
	 */
	private HightLightContent highlight = new HightLightContent();
}
