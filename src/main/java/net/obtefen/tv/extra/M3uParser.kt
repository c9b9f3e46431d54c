/*
 * Turns playlist text into a Playlist of categories, channels and DRM licenses by reading it line
 * by line. One mutable ChannelRaw gathers values from option lines and an entry line. A stream
 * line then turns that record into a Channel, files it under its cleaned group name and starts a
 * fresh record. A playlist-wide guide URL read from one prefixed line is the fallback for entries
 * without their own. DRM licenses are shared between channels through an id made from the CRC32 of
 * the key, and all parsing state lives in locals of parse, so separate calls are independent.
 */
package net.obtefen.tv.extra

import android.text.Html
import hidden.StringDecoder
import java.util.zip.CRC32
import kotlin.text.Charsets
import kotlin.text.Regex
import net.obtefen.tv.model.Category
import net.obtefen.tv.model.Channel
import net.obtefen.tv.model.ChannelRaw
import net.obtefen.tv.model.DrmLicense
import net.obtefen.tv.model.Playlist
import util.AttributeReader

object M3uParser {
    /**
     * Throws when text is null; otherwise returns a Playlist that may have no categories at all,
     * which isEmpty reports. Blank lines and lines that match no prefix or pattern are skipped and
     * leave the state flag unchanged.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun parse(text: String?): Playlist {
        val playlist = Playlist()
        // Replaced after each stream line, and also when a second entry line arrives with no
        // option line in between.
        var channelRaw = ChannelRaw()
        // true after a channel entry or stream line, false after an option line
        var isParsingNewChannel = true
        // Fallback for each channel's tvgUrl; stays null until a line with the first prefix
        // carries the attribute.
        var m3uTvgUrl: String? = null
        // A null input fails at once instead of yielding an empty playlist.
        val content = text ?: throw Exception(StringDecoder.decode("ScKit-fc34c266038ec02b5129572e3b538579", "ScKit-bde031034204eb90"))

        for (line in content.lines()) {
            if (!line.isBlank()) {
                if (line.startsWith(StringDecoder.decode("ScKit-8cba335dcee66cecc9fcecb5c77ac563", "ScKit-fc0708e372f1339a"))) {
                    // If the attribute is missing, the elvis continue skips the assignment, so an
                    // earlier value survives; either way this line leaves isParsingNewChannel as
                    // it was.
                    m3uTvgUrl = AttributeReader.read(line, StringDecoder.decode("ScKit-95c48189f60d1c68a9da4d88318ac24f1708da5562af0f632a5512570fbb54c7e91b8bbe974523f2648b9102ddd938ce", "ScKit-fc0708e372f1339a")) ?: continue
                    continue
                } else if (line.startsWith(StringDecoder.decode("ScKit-de5a11ec249a493d6db35778e6cd09a8", "ScKit-822e79cec2048963"))) {
                    // Each value is read only when the line contains its marker, so a line that
                    // sets one value keeps the other as set before.
                    if (line.contains(StringDecoder.decode("ScKit-90fa0d13d2394aebb22add4f5455797a", "ScKit-822e79cec2048963"))) {
                        channelRaw.userAgent = AttributeReader.read(line, StringDecoder.decode("ScKit-696d0e2cb2f1412b6ecec53ac9172db6d8bbe84db1f24831d12e9bf3b7632695", "ScKit-822e79cec2048963"))
                    }
                    if (line.contains(StringDecoder.decode("ScKit-2f9aced52baefbd9e7ef490c559cd5f6", "ScKit-822e79cec2048963"))) {
                        channelRaw.referer = AttributeReader.read(line, StringDecoder.decode("ScKit-9d63b66019eb9704751b7fec69546e6e731942d976aa8082290a51f20119be16", "ScKit-822e79cec2048963"))
                    }
                } else if (line.startsWith(StringDecoder.decode("ScKit-d015b3d4b860c54cf00340ef904fdadd", "ScKit-822e79cec2048963"))) {
                    // This group is only a fallback, because an entry line's own group attribute
                    // overrides it.
                    channelRaw.group = AttributeReader.read(line, StringDecoder.decode("ScKit-2e06c14aeafc34a9e901cc97fd1313fe", "ScKit-bcdd201280778a47"))
                } else if (line.startsWith(StringDecoder.decode("ScKit-aee2820b9fe6b8ea9c4641ad1243dea5", "ScKit-bcdd201280778a47"))) {
                    if (line.contains(StringDecoder.decode("ScKit-1bb1a2c41d62a5e73330cdec5aa08d0d", "ScKit-bcdd201280778a47"))) {
                        // Like the header options, type and key are set independently, so a later
                        // line can add the key for a type set earlier.
                        channelRaw.drmType = AttributeReader.read(line, StringDecoder.decode("ScKit-eb75aaed10a922a8a242fbae10a604e339f8149e0b4680d6f13cbf14154befa6", "ScKit-bcdd201280778a47"))
                    }
                    if (line.contains(StringDecoder.decode("ScKit-392fd40272bfec8144d539e92df1f707", "ScKit-bcdd201280778a47"))) {
                        channelRaw.drmKey = AttributeReader.read(line, StringDecoder.decode("ScKit-09ce2e5c0b46c865926e2d8e8992b2d584e98d0f76823210ec0280b94ff44d25", "ScKit-bcdd201280778a47"))
                    }
                } else {
                    if (line.startsWith(StringDecoder.decode("ScKit-d4687779e225e3ec6900296f5dece7f3", "ScKit-bcdd201280778a47"))) {
                        // options read before this entry stay with the current channel
                        if (isParsingNewChannel && channelRaw.name?.isBlank() == false) {
                            // With two entry lines in a row, the first record is dropped without
                            // producing a channel, because the defaults below always leave its
                            // name non-blank.
                            channelRaw = ChannelRaw()
                        }
                        channelRaw.name = AttributeReader.read(line, StringDecoder.decode("ScKit-e0f76e60537b054b5d57a1b76797a8a3", "ScKit-8a8022226abd1f72"))
                        // An entry without its own group keeps the one from an earlier option
                        // line.
                        channelRaw.group = AttributeReader.read(line, StringDecoder.decode("ScKit-410feca0e26f6541965d74310f408e43d4e842cba7620bd3fc667c346ff14280", "ScKit-8a8022226abd1f72")) ?: channelRaw.group
                        channelRaw.logoUrl = AttributeReader.read(line, StringDecoder.decode("ScKit-9f1664dfb86e251d5428b6cce23814ffed51a42eea089cecf7af37299f95bb24", "ScKit-8a8022226abd1f72"))
                        channelRaw.tvgId = AttributeReader.read(line, StringDecoder.decode("ScKit-a84d3f395e295ebdbb87571d61a9cc4c7af027627cb0f03e2ce2bd80d479ca4f", "ScKit-8a8022226abd1f72"))
                        channelRaw.tvgName = AttributeReader.read(line, StringDecoder.decode("ScKit-84490ab085c52c25e6150247e9360054ed51a42eea089cecf7af37299f95bb24", "ScKit-8a8022226abd1f72"))
                        // An entry without its own guide URL inherits the playlist-wide one, if
                        // any has been read.
                        channelRaw.tvgUrl = AttributeReader.read(line, StringDecoder.decode("ScKit-1b0f5e3c4163551bdf9f389bda405d605790442104a898e18653266940c2a273", "ScKit-8a8022226abd1f72")) ?: m3uTvgUrl
                        // These defaults guarantee a non-blank name and group before any stream
                        // line uses the record.
                        if (channelRaw.name.isNullOrBlank()) {
                            channelRaw.name = StringDecoder.decode("ScKit-1546d64ed1b539732d30cd8976f9c032", "ScKit-8a8022226abd1f72")
                        }
                        if (channelRaw.group.isNullOrBlank()) {
                            channelRaw.group = StringDecoder.decode("ScKit-b856c629317d80f0fccf15ba0e144298", "ScKit-8a8022226abd1f72")
                        }
                    } else if (Regex(StringDecoder.decode("ScKit-b2cf69fbba77da60df4df729f0964cb5109b437a54774f5ac4276a4c6decbb928e706a19333d3907842c34329cc0a723e004f5e3766869c2e1323847af97f91bb382c9d33bd6db08efb277b325cba197543fa7129558ee3fe9d001e3dd9d9f35f3abe1c8969bbf0bb93c4d5c03c5eaa1", "ScKit-f9e2efa5e31e6012")).matches(line) || Regex(StringDecoder.decode("ScKit-810345d63a183a2209420a6dbd071c7a51ad3549e8cbe0c1250ff2b40e6b150da5d663e64732647cf5c63a894589dfbfab0bbabbaef702a8aa01fd5044a20c1a", "ScKit-f9e2efa5e31e6012")).matches(line)) {
                        // The URL comes from the attribute when present; otherwise the whole
                        // trimmed line is the URL.
                        channelRaw.streamUrl = AttributeReader.read(line, StringDecoder.decode("ScKit-10ddb34790fe3c6f5f2e90290801798f", "ScKit-f9e2efa5e31e6012"))?.trim() ?: line.trim()
                        // Values from option lines take priority, and the stream line's attributes
                        // only fill gaps.
                        channelRaw.userAgent = channelRaw.userAgent ?: AttributeReader.read(line, StringDecoder.decode("ScKit-ab629141831dcd03ef5095adc9b9acab0df32e3bb4c3055a3e5df3b0c1fb1491", "ScKit-f9e2efa5e31e6012"))
                        channelRaw.referer = channelRaw.referer ?: AttributeReader.read(line, StringDecoder.decode("ScKit-3d6c1edbe945ae44c3d798e226155fe04f6b7b0287f5e3356a0181473593f95f", "ScKit-f9e2efa5e31e6012"))
                        // A null key gives a null id, so the channel gets no drmId and no license
                        // is added.
                        val drmLicenseId = generateDrmId(channelRaw.drmKey)
                        val drmList = playlist.drmLicenses
                        // Licenses are deduplicated by id, so channels with the same key share one
                        // entry.
                        if (drmList.none { it.id == drmLicenseId }) {
                            if (drmLicenseId != null) {
                                drmList.add(DrmLicense().apply {
                                    id = drmLicenseId
                                    key = channelRaw.drmKey.toString()
                                    type = channelRaw.drmType.toString()
                                })
                            }
                        }
                        val channel = Channel().apply {
                            // Html.fromHtml decodes entities and drops tags, then the pattern is
                            // removed and the text trimmed; the group name below gets the same
                            // cleaning, so categories compare cleaned names.
                            name = channelRaw.name?.let { Html.fromHtml(it).toString().replace(Regex(StringDecoder.decode("ScKit-7ab6818996aca99b62330aa04eefba97ab52471a36745faf635138dafcfa0854", "ScKit-638b262d40b5f94f")), "").trim() }
                            logoUrl = channelRaw.logoUrl
                            streamUrl = channelRaw.streamUrl
                            tvgId = channelRaw.tvgId
                            tvgName = channelRaw.tvgName
                            tvgUrl = channelRaw.tvgUrl
                            drmId = drmLicenseId
                            userAgent = channelRaw.userAgent
                            referer = channelRaw.referer
                        }
                        val groupName = channelRaw.group?.let { Html.fromHtml(it).toString().replace(Regex(StringDecoder.decode("ScKit-7ab6818996aca99b62330aa04eefba97ab52471a36745faf635138dafcfa0854", "ScKit-638b262d40b5f94f")), "").trim() }
                        val categoryList = playlist.categories
                        // Categories match by exact cleaned name and keep the order in which each
                        // group first appears.
                        val namedCategory = categoryList.find { it.name == groupName }
                        if (namedCategory == null) {
                            categoryList.add(Category().apply {
                                name = groupName
                                this.channels = ArrayList<Channel>().apply { add(channel) }
                            })
                        } else {
                            val channelsInCategory = namedCategory.channels
                            val duplicateSuffix = StringDecoder.decode("ScKit-740216c7208db74d1eae5bff7922dbaa", "ScKit-bde031034204eb90")
                            // The count compares against the cleaned name. If 2 channels already
                            // match, this one is named cleaned name + suffix + "2".
                            val namedChannelCount = channelsInCategory?.count { it.name?.substringBefore(duplicateSuffix) == channel.name } ?: 0
                            // For example, if the category holds "News" and another "News"
                            // arrives, the count is 1, so the newcomer becomes "News" plus the
                            // suffix plus 1.
                            if (namedChannelCount > 0) {
                                channel.name = channel.name + duplicateSuffix + namedChannelCount
                            }
                            namedCategory.channels?.add(channel)
                        }
                        // The next channel starts a fresh record, so option lines before its
                        // entry don't land on this one.
                        channelRaw = ChannelRaw()
                    } else {
                        continue
                    }
                    // Only entry and stream lines reach this point; the option branches fall
                    // through to the false assignment below.
                    isParsingNewChannel = true
                    continue
                }
                isParsingNewChannel = false
            }
        }

        // Channels sit in file order within each category.
        return playlist
    }

    /** True when no category holds a channel. */
    @JvmStatic
    fun isEmpty(playlist: Playlist): Boolean = playlist.categories.all { it.channels.isNullOrEmpty() }

    // CRC32 of the key identifies a DRM license
    private fun generateDrmId(drmKey: String?): String? {
        // A null key gives a null id, and the key bytes are UTF-8, so equal strings always give
        // equal ids.
        return drmKey?.toByteArray(Charsets.UTF_8)?.let {
            val crc32 = CRC32().apply { update(it) }
            // CRC32.value holds the unsigned 32-bit checksum in a Long, so the id is a decimal
            // string from 0 to 4294967295.
            crc32.value.toString()
        }
    }
}
