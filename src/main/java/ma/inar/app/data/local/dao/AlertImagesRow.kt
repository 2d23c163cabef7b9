/*
 * Row shape for getShownImages: an alert id with its images JSON.
 */
package ma.inar.app.data.local.dao

data class AlertImagesRow(val alertId: String, val imagesJson: String)
